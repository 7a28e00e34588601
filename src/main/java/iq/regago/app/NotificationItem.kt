package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * One notification. vehicleId is set when it is about a car; car is set for a promoted car.
 */
@Serializable
data class NotificationItem(
    val id: String,
    val title: String,
    val body: String = "",
    val createdAt: String = "",
    val read: Boolean = false,
    val type: String? = null,
    val vehicleId: String? = null,
    val car: NotificationCar? = null,
)
