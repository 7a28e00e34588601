/*
 * Serializable result holding a document status, two flags and an optional reason that defaults to
 * null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class VerifySubmit(
    val docStatus: String,
    val ocrRan: Boolean,
    val matched: Boolean,
    val reason: String? = null,
)
