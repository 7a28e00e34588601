/*
 * Maps a list index to the key computed for that index's item.
 */
package iq.regago.app

private class HomeItemsKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
