package iq.regago.app

import kotlinx.serialization.Serializable

/** A booking, as returned by the backend. */
@Serializable
data class BookingResponse(
    val id: String,
    val status: String,
    val startDate: String,
    val endDate: String,
    val totalAmount: String,
    val deliveryFee: String,
    val insuranceFee: String? = null,
    val currency: String,
)
