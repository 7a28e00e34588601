/*
 * Serializable assistant request; message is required, while locale, carId and context default to
 * null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class AssistantReq(
    val message: String,
    val locale: String? = null,
    val carId: String? = null,
    val context: AssistantContext? = null
)
