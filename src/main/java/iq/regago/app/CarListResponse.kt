/*
 * Serializable car list payload, where a missing data or count decodes as an empty list or zero.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CarListResponse(
    val data: List<CarListItem> = emptyList(),
    val count: Int = 0
)
