package iq.regago.app

/**
 * Maps an index to its item's key; index must lie within items.
 */
private class ItemKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
