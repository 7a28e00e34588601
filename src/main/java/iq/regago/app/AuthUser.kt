/*
 * Serializable user record carrying role and verification state.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * When decoding, an absent name becomes null and an absent profileComplete becomes true.
 */
@Serializable data class AuthUser(
    val id: String,
    val name: String? = null,
    val email: String,
    val role: String,
    val verificationStatus: String,
    val profileComplete: Boolean = true,
)
