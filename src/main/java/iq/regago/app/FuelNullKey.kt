/*
 * A function object that ignores its argument and always returns null.
 */
package iq.regago.app

object FuelNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
