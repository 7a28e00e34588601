package iq.regago.app

/**
 * Ignores its argument and always returns null, whatever item it gets.
 */
private object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}
