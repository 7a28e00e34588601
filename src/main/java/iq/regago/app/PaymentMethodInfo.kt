/*
 * Serializable payment method key and label pair, each optional when decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class PaymentMethodInfo(val key: String = "", val label: String = "")
