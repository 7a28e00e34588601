/*
 * Returns a click handler that stores the tapped receipt as the detail.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

fun ownerDetailClick(receipt: OwnerReceipt, detail: MutableState<OwnerReceipt?>): () -> Unit =
    { detail.value = receipt }
