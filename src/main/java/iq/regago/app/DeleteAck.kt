package iq.regago.app

import kotlinx.serialization.Serializable

/** Reply to the account deletion. */
@Serializable
data class DeleteAck(
    val ok: Boolean = true,
)
