/*
 * Serializable owner vehicle list plus count, each optional when decoding and defaulting when
 * absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class OwnerVehiclesResponse(val data: List<OwnerVehicle> = emptyList(), val count: Int = 0)
