/*
 * Builds a click handler for an owner's decision on a booking; the busy id and the cleared error
 * are set synchronously, before the coroutine starts.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun ownerActionClick(
    booking: OwnerBooking,
    scope: CoroutineScope,
    action: String,
    actionBusyId: MutableState<String?>,
    actionError: MutableState<String?>,
    earnings: MutableState<OwnerEarnings?>,
    receipts: MutableState<List<OwnerReceipt>?>,
    bookings: MutableState<List<OwnerBooking>?>,
    vehicles: MutableState<List<OwnerVehicle>?>,
): () -> Unit = {
    actionBusyId.value = booking.id
    actionError.value = null
    scope.launch {
        // The request runs off the click, and decideBooking clears the busy id once it ends.
        decideBooking(booking, action, actionBusyId, earnings, receipts, bookings, vehicles, actionError)
    }
}
