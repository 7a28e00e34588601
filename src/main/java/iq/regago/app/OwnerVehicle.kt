/*
 * Serializable vehicle listing, its daily price kept as text.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Decoding may omit only photoUrl, the one field with a default.
 */
@Serializable
data class OwnerVehicle(
  val id: String,
  val title: String,
  val make: String,
  val model: String,
  val city: String,
  val category: String,
  val status: String,
  val dailyPrice: String,
  val currency: String,
  val instantBook: Boolean,
  val isFeatured: Boolean,
  val photoUrl: String? = null,
  val activeBookings: Int,
)
