/*
 * Serializable status string with documents, which default to an empty list when absent from
 * input.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class VerifyStatus(
    val status: String,
    val documents: List<VerifyDoc> = emptyList(),
)
