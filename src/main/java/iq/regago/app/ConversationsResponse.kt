/*
 * Serializable list of conversation items with a count.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to an empty list and zero.
 */
@Serializable
data class ConversationsResponse(
    val data: List<ConversationItem> = emptyList(),
    val count: Int = 0,
)
