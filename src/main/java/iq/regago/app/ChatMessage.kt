/*
 * Serializable chat message holding id, body, senderId and createdAt strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(val id: String, val body: String, val senderId: String, val createdAt: String)
