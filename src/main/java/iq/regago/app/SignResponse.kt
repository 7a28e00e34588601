/*
 * Serializable signing result; when fields are absent, ok defaults to false and signedAt to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SignResponse(
    val ok: Boolean = false,
    val signedAt: String? = null,
)
