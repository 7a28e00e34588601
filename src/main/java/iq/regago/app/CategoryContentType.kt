/*
 * Resolves a list index to its item's content type; out-of-range indices throw.
 */
package iq.regago.app

class CategoryContentType(
    public val contentType: (String) -> Any?,
    public val items: List<String>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
