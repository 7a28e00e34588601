package iq.regago.app

/**
 * Formats an amount given as an integer or decimal string as a whole,
 * thousands-grouped number followed by a currency code.
 */
object Money {
    /** Whole-unit amount; decimals are truncated, 0 when missing or unparsable. */
    fun amount(s: String?): Int =
        s?.substringBefore('.')?.toIntOrNull() ?: 0

    /** Thousands-grouped whole number, e.g. 12000000 -> "12,000,000". */
    fun grouped(v: Int): String = "%,d".format(v)

    /** Whole amount with its currency, e.g. "12,000 IQD". */
    fun format(s: String?, currency: String = "IQD"): String =
        "${grouped(amount(s))} $currency"
}
