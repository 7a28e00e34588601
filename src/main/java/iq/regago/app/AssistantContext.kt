/*
 * Serializable record of the most recent car and owner ids.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Both ids default to null, so decoding tolerates missing fields.
 */
@Serializable
data class AssistantContext(
    val lastCarId: String? = null,
    val lastOwnerId: String? = null,
)
