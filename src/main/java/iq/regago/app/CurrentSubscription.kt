/*
 * Holds a plan id and period end as raw strings, both required for decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CurrentSubscription(
    val planId: String,
    val currentPeriodEnd: String,
)
