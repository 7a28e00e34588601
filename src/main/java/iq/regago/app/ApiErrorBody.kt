package iq.regago.app

import kotlinx.serialization.Serializable

/** API error envelope. */
@Serializable
data class ApiErrorBody(
    val error: String? = null,
    val message: String? = null,
    val email: String? = null,
    val devCode: String? = null,
)
