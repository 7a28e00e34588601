/*
 * Serializable login result that pairs a token with its user record.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(val token: String, val user: AuthUser)
