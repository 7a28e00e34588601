/*
 * Carries the fields for creating a sale as a data class that kotlinx.serialization can encode and
 * decode.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * When decoding, any property with a default may be missing from the input and then takes that
 * default, but title, make, model, year and salePrice must always be present.
 */
@Serializable
data class SaleCreateReq(
    val title: String,
    val make: String,
    val model: String,
    val year: Int,
    val mileageKm: Int = 0,
    val seats: Int = 5,
    val fuelType: String = "PETROL",
    val transmission: String = "AUTOMATIC",
    val city: String = "ERBIL",
    val category: String = "SEDAN",
    val description: String = "",
    val features: List<String> = emptyList(),
    val color: String = "",
    val doors: Int = 4,
    val salePrice: String,
    val currency: String = "IQD",
    val saleNegotiable: Boolean = false,
    val packageId: String? = null,
)
