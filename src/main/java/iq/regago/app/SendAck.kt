package iq.regago.app

import kotlinx.serialization.Serializable

/** The stored message's id and time, when the server returns them. */
@Serializable
data class SendAck(
    val ok: Boolean = true,
    val id: String? = null,
    val createdAt: String? = null,
)
