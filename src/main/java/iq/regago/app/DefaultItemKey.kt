package iq.regago.app

/** Значение по умолчанию для элемента списка: всегда null. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Any? = null
}
