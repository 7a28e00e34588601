package iq.regago.app

import kotlinx.serialization.Serializable

/** Plain acknowledgement for device registration and notification updates. */
@Serializable
data class DeviceAck(val ok: Boolean = true)
