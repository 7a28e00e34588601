package iq.regago.app

/**
 * Visible only in this file; cars defaults empty for text-only bubbles.
 */
private data class ChatBubble(val fromUser: Boolean, val text: String, val cars: List<AssistantCar> = emptyList())
