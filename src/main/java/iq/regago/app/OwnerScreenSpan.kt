/*
 * Function that returns null for whatever item it receives, ignoring its argument.
 */
package iq.regago.app

internal object OwnerScreenSpan : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
