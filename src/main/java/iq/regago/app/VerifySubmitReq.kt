/*
 * Serializable request data holding a type, an image and an optional back.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Input without back still decodes, with back left null.
 */
@Serializable
data class VerifySubmitReq(
    val type: String,
    val image: String,
    // optional back image
    val back: String? = null,
)
