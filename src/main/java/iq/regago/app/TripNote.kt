package iq.regago.app

import kotlinx.serialization.Serializable

/** A note attached to a trip. */
@Serializable
data class TripNote(
    val text: String = "",
    val createdAt: String? = null,
)
