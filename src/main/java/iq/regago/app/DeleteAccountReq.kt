/*
 * Serializable record whose password and code both default to null, so input may omit either.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountReq(
  val password: String? = null,
  val code: String? = null,
)
