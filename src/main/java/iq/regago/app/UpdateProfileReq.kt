package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Body of POST account. Every field defaults to null, which is left out of the JSON and leaves
 * that field unchanged; dob is yyyy-MM-dd.
 */
@Serializable
data class UpdateProfileReq(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val dob: String? = null,
    val address: String? = null,
    val city: String? = null,
    val gender: String? = null,
)
