/*
 * Serializable chat participant record; name may be omitted and then defaults to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class ChatParticipant(
    val id: String,
    val name: String? = null,
)
