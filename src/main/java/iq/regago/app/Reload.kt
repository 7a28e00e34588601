/*
 * Runs the four owner requests one after another, in this order. Each call is caught on its own,
 * so a failed request leaves its state at the previous value while the remaining states still
 * update.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

/** Refetches the owner's earnings, receipts, bookings and vehicles into their states. */
suspend fun reload(
    earnings: MutableState<OwnerEarnings?>,
    receipts: MutableState<List<OwnerReceipt>?>,
    bookings: MutableState<List<OwnerBooking>?>,
    vehicles: MutableState<List<OwnerVehicle>?>,
) {
    runCatching { Api.service.ownerEarnings() }.onSuccess { earnings.value = it }
    runCatching { Api.service.ownerReceipts().data }.onSuccess { receipts.value = it }
    runCatching { Api.service.ownerBookings().data }.onSuccess { bookings.value = it }
    runCatching { Api.service.ownerVehicles().data }.onSuccess { vehicles.value = it }
}
