/*
 * Serializable record holding a bookingId and an action, both plain strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class DecisionReq(val bookingId: String, val action: String)
