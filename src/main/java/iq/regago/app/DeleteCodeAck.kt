package iq.regago.app

import kotlinx.serialization.Serializable

/** Reply to the deletion-code request; devCode carries the code in development. */
@Serializable
data class DeleteCodeAck(
    val ok: Boolean = true,
    val devCode: String? = null,
)
