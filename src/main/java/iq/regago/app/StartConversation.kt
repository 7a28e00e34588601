/*
 * Serializable holder for a single conversation id, required when decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class StartConversation(val conversationId: String)
