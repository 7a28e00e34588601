/*
 * Serializable request holding one optional id, null by default, so it may be absent when
 * decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class NotifReadReq(val id: String? = null)
