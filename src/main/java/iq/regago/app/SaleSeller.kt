/*
 * Serializable seller record; absent fields decode to defaults, with verified false.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SaleSeller(
    val id: String = "",
    val name: String = "",
    val verified: Boolean = false,
)
