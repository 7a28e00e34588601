/*
 * Serializable reply holding an ok flag plus optional requested and available strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CashoutAck(
    val ok: Boolean,
    val requested: String? = null,
    val available: String? = null,
)
