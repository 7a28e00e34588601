package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * A list of the owner's payment receipts together with their count.
 */
@Serializable
data class OwnerReceiptsResponse(
    val data: List<OwnerReceipt> = emptyList(),
    val count: Int = 0,
)
