/*
 * Serializable signup request body; phone may be omitted and defaults to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SignupReq(
    val name: String,
    val email: String,
    val password: String,
    val phone: String? = null,
)
