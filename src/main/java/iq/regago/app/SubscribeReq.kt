/*
 * Serializable payload carrying one plan id, required because it has no default.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeReq(val planId: String)
