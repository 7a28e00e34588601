/*
 * Maps a list index to the content type of that index's item.
 */
package iq.regago.app

private class HomeItemsContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
