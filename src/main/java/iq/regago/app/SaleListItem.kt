/*
 * Holds one listing for kotlinx serialization, keeping prices as strings and giving optional
 * fields null, false, zero or empty defaults so they may be absent from input.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Fields without defaults, such as id, year and currency, must appear when decoding.
 */
@Serializable
data class SaleListItem(
    val id: String,
    val title: String,
    val make: String,
    val model: String,
    val year: Int,
    val city: String,
    val seats: Int,
    val transmission: String,
    val fuelType: String,
    val dailyPrice: String,
    val originalPrice: String? = null,
    val currency: String,
    val category: String,
    val photoUrl: String? = null,
    val instantBook: Boolean = false,
    val isFeatured: Boolean = false,
    val isArmored: Boolean = false,
    val isConstruction: Boolean = false,
    val equipmentType: String? = null,
    val hourlyPrice: String? = null,
    val contactOnly: Boolean = false,
    val contactPhone: String? = null,
    val driverAvailable: Boolean = false,
    val driverDailyPrice: String? = null,
    val salePrice: String? = null,
    val saleNegotiable: Boolean = false,
    val saleStatus: String? = null,
    val mileageKm: Int = 0,
    val sellerPhone: String = "",
) {
    /**
     * A null status or any other spelling, such as lowercase sold, gives false.
     */
    val isSold: Boolean get() = saleStatus == "SOLD"
}
