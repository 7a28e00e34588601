/*
 * Holds a sale order's id, amounts, currency and status as serializable strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding allows missing keys.
 */
@Serializable
data class SaleOrderInfo(
    val id: String = "",
    val listingFee: String = "0",
    val packagePrice: String = "0",
    val total: String = "0",
    val currency: String = "IQD",
    val status: String = "",
)
