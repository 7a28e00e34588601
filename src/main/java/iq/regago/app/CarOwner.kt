/*
 * Serializable owner record, where id and verified must be present when decoding and name defaults
 * to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CarOwner(
    val id: String,
    val name: String? = null,
    val verified: Boolean
)
