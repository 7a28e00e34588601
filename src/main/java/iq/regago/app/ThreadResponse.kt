package iq.regago.app

import kotlinx.serialization.Serializable

/** A chat thread: the current user, the other participant and the messages. */
@Serializable
data class ThreadResponse(
    val me: String,
    val other: ChatParticipant? = null,
    val messages: List<ChatMessage> = emptyList(),
)
