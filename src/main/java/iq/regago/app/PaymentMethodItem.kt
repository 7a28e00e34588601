/*
 * Serializable holder for one payment method's code, label and cash flag.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodItem(
    val code: String,
    val label: String,
    val isCash: Boolean,
)
