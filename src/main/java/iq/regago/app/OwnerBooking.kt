/*
 * Holds one booking from the vehicle owner's side as a serializable record, keeping dates and
 * money amounts as unparsed strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless every property except photoUrl is present.
 */
@Serializable
data class OwnerBooking(
    val id: String,
    val status: String,
    val vehicleId: String,
    val vehicleTitle: String,
    val photoUrl: String? = null,
    val renterName: String,
    val startDate: String,
    val endDate: String,
    val totalDays: Int,
    val subtotal: String,
    val deliveryFee: String,
    val totalAmount: String,
    val currency: String,
)
