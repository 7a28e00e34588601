/*
 * Pairs two serializable lists, and a missing key decodes as an empty list.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CrossPromoResponse(
    val rentStrip: List<CarListItem> = emptyList(),
    val saleStrip: List<SaleListItem> = emptyList(),
)
