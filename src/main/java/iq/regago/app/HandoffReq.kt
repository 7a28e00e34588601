/*
 * Serializable payload holding an owner id and an optional car id that defaults to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class HandoffReq(
    val ownerId: String,
    val carId:   String? = null,
)
