/*
 * Turns a per-item key function into a key lookup by list index.
 */
package iq.regago.app

private class ListItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
