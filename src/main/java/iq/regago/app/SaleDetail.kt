/*
 * Holds one vehicle listing's full details as decoded by kotlinx.serialization, and derives from
 * its sale status string whether the vehicle counts as sold.
 */
package iq.regago.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if a parameter without a default, such as id, year or category, is absent from
 * the input, while defaulted ones may be left out. Prices are kept as strings. Each SerialName
 * matches its property name, so the keys stay as written. A missing seller becomes a fresh
 * SaleSeller().
 */
@Serializable
data class SaleDetail(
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
    @SerialName("photoUrl") val photoUrl: String? = null,
    @SerialName("instantBook") val instantBook: Boolean = false,
    @SerialName("isFeatured") val isFeatured: Boolean = false,
    @SerialName("isArmored") val isArmored: Boolean = false,
    @SerialName("isConstruction") val isConstruction: Boolean = false,
    @SerialName("equipmentType") val equipmentType: String? = null,
    @SerialName("hourlyPrice") val hourlyPrice: String? = null,
    @SerialName("contactOnly") val contactOnly: Boolean = false,
    @SerialName("contactPhone") val contactPhone: String? = null,
    @SerialName("driverAvailable") val driverAvailable: Boolean = false,
    @SerialName("driverDailyPrice") val driverDailyPrice: String? = null,
    @SerialName("salePrice") val salePrice: String? = null,
    @SerialName("saleNegotiable") val saleNegotiable: Boolean = false,
    @SerialName("saleStatus") val saleStatus: String? = null,
    @SerialName("mileageKm") val mileageKm: Int = 0,
    @SerialName("sellerPhone") val sellerPhone: String = "",
    val description: String? = null,
    val address: String? = null,
    val doors: Int? = null,
    val color: String? = null,
    val features: List<String> = emptyList(),
    @SerialName("featureLabels") val featureLabels: List<FeatureLabel> = emptyList(),
    val photos: List<String> = emptyList(),
    @SerialName("damageMap") val damageMap: List<DamageEntry>? = null,
    @SerialName("soldAt") val soldAt: String? = null,
    val seller: SaleSeller = SaleSeller(),
) {
    // This getter has no backing field, so it is not serialized and is recomputed on each read.
    // The match is exact and case-sensitive: "SOLD" gives true, but "sold" or null gives false.
    val isSold: Boolean get() = saleStatus == "SOLD"
}
