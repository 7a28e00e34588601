package iq.regago.app

// Default content type for list items: always null.
internal object NullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one null content type.
     */
    override fun invoke(item: Any?) = null
}
