/*
 * Serializable reply to creating a sale, where missing id, status or order fall back to their
 * defaults.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SaleCreateResponse(
    val id: String = "",
    val status: String = "",
    val order: SaleOrderInfo? = null
)
