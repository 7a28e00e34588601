/*
 * Holds one user's account record as an immutable value that kotlinx.serialization can encode and
 * decode.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, email, phone, role and both statuses; any other missing field takes
 * its default.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String? = null,
    val email: String,
    val phone: String,
    val role: String,
    val verificationStatus: String,
    val hostStatus: String,
    val dateOfBirth: String = "",
    val address: String = "",
    val city: String = "",
    val gender: String = "",
    val profileComplete: Boolean = true,
    val hasPassword: Boolean = true
)
