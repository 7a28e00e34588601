package iq.regago.app

/** A phone country: the flag shown in the picker and its dialling code, Iraq first. */
enum class Country(val flag: String, val code: String) {
    IQ("🇮🇶", "+964"),
    TR("🇹🇷", "+90"),
    IR("🇮🇷", "+98"),
    JO("🇯🇴", "+962"),
    AE("🇦🇪", "+971"),
}
