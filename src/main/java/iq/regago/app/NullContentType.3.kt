package iq.regago.app

/**
 * Returns null for every item, so every item gets the same content type.
 */
internal object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
