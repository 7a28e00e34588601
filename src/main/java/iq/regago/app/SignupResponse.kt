/*
 * Signup reply model; every field has a default, so missing payload keys still decode.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SignupResponse(
    val token: String? = null,
    val user: AuthUser? = null,
    val needsEmailVerify: Boolean = false,
    val email: String = "",
    val devCode: String? = null,
)
