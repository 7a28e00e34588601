package iq.regago.app

/**
 * Maps a list index to that item's content type; the index must lie within items.
 */
class ItemContentTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any?
{

    override fun invoke(index: Int) = contentType(items[index])

}
