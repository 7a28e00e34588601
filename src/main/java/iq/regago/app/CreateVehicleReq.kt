/*
 * Request body for creating a vehicle listing; title, make, model, year and dailyPrice are
 * required, and every other field takes its default when absent from input.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Money amounts are typed as strings, so decoding accepts any text for them without a numeric
 * check.
 */
@Serializable
data class CreateVehicleReq(
    val title: String, val make: String, val model: String,
    val year: Int, val mileageKm: Int = 0, val seats: Int = 5,
    val fuelType: String = "PETROL",
    val transmission: String = "AUTOMATIC",
    val city: String = "ERBIL", val address: String = "",
    val dailyPrice: String, val depositAmount: String = "0",
    val deliveryFee: String = "0",
    val description: String = "", val instantBook: Boolean = false
)
