/*
 * Serializable request with a required phone number; channel may be absent when decoding and then
 * defaults to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class OtpReq(val phone: String, val channel: String? = null)
