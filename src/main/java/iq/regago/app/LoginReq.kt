/*
 * Serializable login request with an email and password, both required when decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class LoginReq(val email: String, val password: String)
