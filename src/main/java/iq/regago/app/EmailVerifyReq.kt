/*
 * Serializable pair of an email address and its code, both required strings.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class EmailVerifyReq(val email: String, val code: String)
