/*
 * Serializable sale list holding items and a count, which default to an empty list and zero when
 * absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SaleListResponse(
    val data: List<SaleListItem> = emptyList(),
    val count: Int = 0
)
