/*
 * Serializable result holding an ok flag and the period end as an unparsed string.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeResponse(
    val ok: Boolean,
    val currentPeriodEnd: String,
)
