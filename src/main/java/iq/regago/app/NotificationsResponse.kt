package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Absent JSON fields decode as an empty list and zero count.
 */
@Serializable
data class NotificationsResponse(
    val data: List<NotificationItem> = emptyList(),
    val count: Int = 0,
)
