package iq.regago.app

import kotlinx.serialization.Serializable

/** A message to post into a conversation. */
@Serializable
data class SendMsgReq(val body: String)
