/*
 * Serializable reply holding a success flag; devCode may be absent when decoding and then defaults
 * to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequestResponse(
    val ok: Boolean,
    val devCode: String? = null
)
