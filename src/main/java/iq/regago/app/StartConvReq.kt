/*
 * Serializable payload carrying one other-user id, with no default value.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * Decoding fails if otherUserId is absent.
 */
@Serializable
data class StartConvReq(val otherUserId: String)
