/*
 * Serializable assistant reply; only text is required, others default to null or empty list.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class AssistantReply(
    val text: String,
    val intent: String? = null,
    val cars: List<AssistantCar> = emptyList(),
    val handoff: AssistantHandoff? = null,
    val context: AssistantContext? = null
)
