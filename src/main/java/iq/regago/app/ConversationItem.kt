/*
 * Serializable conversation summary; the last-message fields may be omitted and default to null,
 * while ids, otherName and unread are required.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class ConversationItem(
    val id: String,
    val otherId: String,
    val otherName: String,
    val lastBody: String? = null,
    val lastSenderId: String? = null,
    val lastAt: String? = null,
    val unread: Int,
)
