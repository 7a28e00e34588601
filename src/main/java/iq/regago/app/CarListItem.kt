/*
 * Holds one car listing as a serializable record and derives a discount percentage from its price
 * strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * When decoding, properties with defaults may be missing from the input, but all others are
 * required.
 */
@Serializable
data class CarListItem(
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
    val instantBook: Boolean,
    val isFeatured: Boolean,
    val isArmored: Boolean = false,
    val isConstruction: Boolean = false,
    val equipmentType: String? = null,
    val hourlyPrice: String? = null,
    val contactOnly: Boolean = false,
    val contactPhone: String? = null,
    val driverAvailable: Boolean = false,
    val driverDailyPrice: String? = null
) {
    // Percentage saved against the original price, using the whole-number part of both prices.
    val discountPercent: Int? get() {
        if (originalPrice == null) return null
        // Prices that don't parse as whole numbers, such as "1,200", give no discount.
        val orig = originalPrice.substringBefore('.').toIntOrNull() ?: return null
        val curr = dailyPrice.substringBefore('.').toIntOrNull() ?: return null
        // Returns null when there is no saving, and guards against dividing by zero.
        if (orig <= curr || orig <= 0) return null
        // For example, original "50000.00" and daily "40000" give round(10000 / 50000 * 100) = 20.
        return Math.round((orig - curr).toDouble() / orig * 100).toInt()
    }
}
