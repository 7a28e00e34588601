package iq.regago.app

import kotlinx.serialization.Serializable

/** Hand-off to the assistant: the owner is required, the car and title are optional. */
@Serializable
data class AssistantHandoff(
    val ownerId: String,
    val carId: String? = null,
    val title: String? = null,
)
