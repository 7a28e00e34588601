package iq.regago.app

import kotlinx.serialization.Serializable

/** One identity document the user has submitted, with its review status. */
@Serializable
data class VerifyDoc(
    val id: String,
    val type: String,
    val status: String,
    val createdAt: String = "",
)
