/*
 * Wraps a list of payment method items and a count; absent fields default to empty and zero.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodsResponse(
    val data: List<PaymentMethodItem> = emptyList(),
    val count: Int = 0,
)
