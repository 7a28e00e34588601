/*
 * Serializable plan record whose price and commission stay as strings, so callers must parse them.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlanItem(
    val id: String,
    val name: String,
    val priceMonthly: String,
    val commissionRate: String,
    val autoFeature: Boolean,
)
