/*
 * Carries a list of subscription plans and an optional current subscription.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Absent fields decode as an empty plan list and a null current subscription.
 */
@Serializable data class OwnerSubscriptionResponse(
    val plans: List<SubscriptionPlanItem> = emptyList(),
    val current: CurrentSubscription? = null
)
