package iq.regago.app

import androidx.compose.runtime.MutableState

suspend fun cashOutOwner(
    earnings: MutableState<OwnerEarnings?>,
    receipts: MutableState<List<OwnerReceipt>?>,
    bookings: MutableState<List<OwnerBooking>?>,
    vehicles: MutableState<List<OwnerVehicle>?>,
    cashingOut: MutableState<Boolean>,
) {
    // Failure is ignored, so the reload and the flag reset always run.
    runCatching { Api.service.ownerCashout() }
    reload(earnings, receipts, bookings, vehicles)
    cashingOut.value = false
}
