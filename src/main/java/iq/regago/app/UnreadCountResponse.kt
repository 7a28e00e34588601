package iq.regago.app

import kotlinx.serialization.Serializable

/** The number of unread notifications. */
@Serializable
data class UnreadCountResponse(val count: Int = 0)
