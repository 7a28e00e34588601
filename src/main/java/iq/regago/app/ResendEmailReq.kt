/*
 * Serializable request body holding one required email string, with no default value.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class ResendEmailReq(val email: String)
