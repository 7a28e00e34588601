/*
 * Holds required id and status strings; kotlinx decoding fails if either field is absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CreateVehicleResponse(
    val id: String,
    val status: String,
)
