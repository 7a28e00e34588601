package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * The signed-in user's trips. Missing keys decode to an empty list and zero.
 */
@Serializable
data class TripsResponse(
    val data: List<Trip> = emptyList(),
    val count: Int = 0
)
