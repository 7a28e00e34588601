/*
 * Holds a serializable vehicle booking request, where delivery, insurance and driver options
 * default to off or null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Dates stay plain strings, so their format is not checked here.
 */
@Serializable
data class BookingReq(
    val vehicleId: String, val startDate: String, val endDate: String,
    val deliveryRequested: Boolean = false,
    val deliveryAddress: String? = null, val deliveryLat: Double? = null, val deliveryLng: Double? = null,
    val insurancePlanId: String? = null,
    val withDriver: Boolean = false,
)
