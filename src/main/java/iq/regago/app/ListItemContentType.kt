/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package iq.regago.app

internal class ListItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
