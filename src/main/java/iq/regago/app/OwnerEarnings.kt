/*
 * Serializable owner earnings summary, with amounts stored as strings beside a currency.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * The last three amounts default to null, so input without them still decodes.
 */
@Serializable
data class OwnerEarnings(
    val confirmed: String,
    val upcoming: String,
    val currency: String,
    val totalBookings: Int,
    val activeListings: Int,
    val pendingRequests: Int,
    val available: String? = null,
    val requested: String? = null,
    val paidOut: String? = null,
)
