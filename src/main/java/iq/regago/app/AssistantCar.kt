/*
 * Serializable car record; photoUrl alone is nullable, defaulting to null when absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class AssistantCar(
    val id: String,
    val title: String,
    val city: String,
    val price: String,
    val photoUrl: String? = null,
    val ownerId: String,
)
