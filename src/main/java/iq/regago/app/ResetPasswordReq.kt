/*
 * Serializable request body where code and password are required, while email and phone default to
 * null when omitted.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordReq(
    val email: String? = null,
    val phone: String? = null,
    val code: String,
    val password: String
)
