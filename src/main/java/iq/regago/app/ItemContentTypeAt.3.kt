package iq.regago.app

/**
 * Maps an index to its item's content type; index must lie within items.
 */
private class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
