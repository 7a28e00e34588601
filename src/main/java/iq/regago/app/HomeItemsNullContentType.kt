/*
 * A content-type function that returns null for any item.
 */
package iq.regago.app

private object HomeItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
