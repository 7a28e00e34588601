package iq.regago.app

/**
 * Maps a list index to that item's key; the index must lie within items.
 */
class ItemKeyAt<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any?
{

    override fun invoke(index: Int) = key(items[index])

}
