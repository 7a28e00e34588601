/*
 * Holds everything shown for one car listing as a single immutable, serializable value: specs,
 * location, pricing, booking and contact flags, photos, owner, rating and similar listings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization, properties with defaults may be missing from the input and take
 * those defaults, while the rest, such as id, dailyPrice, instantBook, owner and rating, must be
 * present or decoding fails. Amounts are kept as strings, so arithmetic needs an explicit parse.
 * damageMap and insurancePlans default to null, so an absent list stays distinct from an empty
 * one.
 */
@Serializable
data class CarDetail(
    val id: String,
    val title: String,
    val make: String,
    val model: String,
    val year: Int,
    val mileageKm: Int? = null,
    val fuelType: String,
    val transmission: String,
    val seats: Int,
    val city: String,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val dailyPrice: String,
    val originalPrice: String? = null,
    val depositAmount: String,
    val deliveryFee: String,
    val currency: String,
    val category: String,
    val horsepower: Int? = null,
    val topSpeedKph: Int? = null,
    val cylinders: Int? = null,
    val doors: Int? = null,
    val color: String? = null,
    val features: List<String> = emptyList(),
    val featureLabels: List<FeatureLabel> = emptyList(),
    val isConstruction: Boolean = false,
    val equipmentType: String? = null,
    val hourlyPrice: String? = null,
    val description: String? = null,
    val instantBook: Boolean,
    val isFeatured: Boolean,
    val isArmored: Boolean = false,
    val contactOnly: Boolean = false,
    val contactPhone: String? = null,
    val available: Boolean = true,
    val driverAvailable: Boolean = false,
    val driverDailyPrice: String? = null,
    val photos: List<String> = emptyList(),
    val damageMap: List<DamageEntry>? = null,
    val insurancePlans: List<InsuranceOption>? = null,
    val commissionRate: Double? = null,
    val owner: CarOwner,
    val rating: CarRating,
    val similar: List<CarListItem> = emptyList(),
)
