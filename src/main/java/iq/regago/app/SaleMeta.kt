/*
 * Describes sale settings that kotlinx.serialization can encode and decode.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input missing any key.
 */
@Serializable
data class SaleMeta(
    val enabled: Boolean = false,
    val listingFee: String = "0",
    val currency: String = "IQD",
    val packages: List<SalePackage> = emptyList(),
    val paymentMethods: List<PaymentMethodInfo> = emptyList(),
)
