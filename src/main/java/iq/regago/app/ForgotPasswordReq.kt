/*
 * Serializable request whose email, phone and channel all default to null, so each may be absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class ForgotPasswordReq(
  val email: String? = null,
  val phone: String? = null,
  val channel: String? = null
)
