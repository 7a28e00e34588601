/*
 * Content-type function returning null for any item, so all items share one type.
 */
package iq.regago.app

internal object OwnerScreenNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
