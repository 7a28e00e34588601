/*
 * Serializable data class carrying a phone number and the code to check against it.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class VerifyOtpReq(val phone: String, val code: String)
