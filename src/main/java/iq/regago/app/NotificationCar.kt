/*
 * Serializable value holder where only id and title are required.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * When decoding, absent fields take these defaults: null photo, empty strings, "IQD".
 */
@Serializable
data class NotificationCar(
    val id: String,
    val title: String,
    val photoUrl: String? = null,
    val price: String = "",
    val currency: String = "IQD",
    val city: String = "",
)
