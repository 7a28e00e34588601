package iq.regago.app

// Global (not persisted) auth mode flags.
object AuthConfig {
    /**
     * Volatile makes changes visible across threads; the values revert to these defaults on
     * restart.
     */
    @Volatile var whatsapp: Boolean = true
    @Volatile var sms: Boolean = true
    @Volatile var resetWhatsapp: Boolean = false
    @Volatile var email: Boolean = true
}
