/*
 * Sends an owner's decision on one booking to the API and catches any exception; success reloads
 * earnings, receipts, bookings and vehicles, and failure sets a retry message.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

suspend fun decideBooking(
    booking: OwnerBooking,
    action: String,
    actionBusyId: MutableState<String?>,
    earnings: MutableState<OwnerEarnings?>,
    receipts: MutableState<List<OwnerReceipt>?>,
    bookings: MutableState<List<OwnerBooking>?>,
    vehicles: MutableState<List<OwnerVehicle>?>,
    actionError: MutableState<String?>,
) {
    val result = runCatching {
        Api.service.ownerDecision(
            DecisionReq(booking.id, action),
        )
    }
    // Cleared on both outcomes, before any reload runs.
    actionBusyId.value = null
    if (result.isSuccess) reload(earnings, receipts, bookings, vehicles)
    if (result.isFailure) actionError.value = L("Something went wrong. Please try again.")
}
