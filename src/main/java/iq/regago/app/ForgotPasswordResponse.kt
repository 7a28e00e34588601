/*
 * Serializable reply with a required ok flag; devCode becomes null when absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class ForgotPasswordResponse(
  val ok: Boolean,
  val devCode: String? = null
)
