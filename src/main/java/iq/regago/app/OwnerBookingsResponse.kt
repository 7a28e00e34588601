/*
 * Carries a list of owner bookings with pending and total counts.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to an empty list and zero counts.
 */
@Serializable
data class OwnerBookingsResponse(
    val data: List<OwnerBooking> = emptyList(),
    val pending: Int = 0,
    val count: Int = 0
)
