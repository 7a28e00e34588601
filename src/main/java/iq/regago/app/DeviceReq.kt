/*
 * Serializable pair of a device token and platform string, platform defaulting to "android".
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class DeviceReq(val token: String, val platform: String = "android")
