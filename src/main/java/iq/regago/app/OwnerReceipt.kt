package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * One payment receipt issued to the owner. `reference` is null when unrecorded.
 */
@Serializable
data class OwnerReceipt(
    val id: String,
    val number: String,
    val amount: String,
    val currency: String,
    val method: String,
    val reference: String? = null,
    val payoutCount: Int,
    val createdAt: String,
)
