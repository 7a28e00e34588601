/*
 * Supported app languages with codes, native-script labels and right-to-left direction.
 */
package iq.regago.app

enum class Lang(val code: String) {
    EN("en"), AR("ar"), CKB("ckb");

    val label get() = when (this) { EN -> "English"; AR -> "العربية"; CKB -> "کوردی" }
    val isRtl get() = this != EN

    companion object {
        /**
         * Unknown or null codes fall back to English.
         */
        fun from(c: String?) = entries.firstOrNull { it.code == c } ?: EN
    }
}
