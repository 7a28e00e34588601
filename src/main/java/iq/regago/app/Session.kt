package iq.regago.app

/** The process-wide sign-in token that every API request carries while it is set. */
object Session {
    @Volatile var token: String? = null
}
