package iq.regago.app

import androidx.compose.runtime.MutableState

suspend fun cashOutOwner(
    earnings: MutableState<OwnerEarnings?>,
    receipts: MutableState<List<OwnerReceipt>?>,
    bookings: MutableState<List<OwnerBooking>?>,
    vehicles: MutableState<List<OwnerVehicle>?>,
    cashingOut: MutableState<Boolean>,
    actionError: MutableState<String?>,
) {
    // A failure shows the retry message; the reload and the flag reset always run.
    actionError.value = runCatching { Api.service.ownerCashout() }.exceptionOrNull()?.let { L("Something went wrong. Please try again.") }
    reload(earnings, receipts, bookings, vehicles)
    cashingOut.value = false
}
