/*
 * Sends the new vehicle's form fields to the server, then either leaves the screen on success or
 * sets an error message picked from the server's error code. Busy is cleared once the request
 * ends, whichever way it ends.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import retrofit2.HttpException

/** Submits the host's new listing and reports the outcome. */
internal suspend fun createListingSubmit(
    title: MutableState<String>,
    make: MutableState<String>,
    model: MutableState<String>,
    year: MutableState<String>,
    price: MutableState<String>,
    deposit: MutableState<String>,
    desc: MutableState<String>,
    busy: MutableState<Boolean>,
    nav: NavController,
    error: MutableState<String?>,
) {
    // runCatching turns any thrown failure, HTTP or not, into a Result for the mapping below; a
    // non-numeric year is sent as 2020 and a blank deposit as "0".
    val r = runCatching {
        Api.service.createVehicle(
            CreateVehicleReq(
                title = title.value.trim(),
                make = make.value.trim(),
                model = model.value.trim(),
                year = year.value.toIntOrNull() ?: 2020,
                dailyPrice = price.value,
                depositAmount = deposit.value.ifBlank { "0" },
                description = desc.value.trim(),
            )
        )
    }
    busy.value = false
    // On success the current screen is popped off the back stack.
    r.onSuccess { nav.popBackStack() }
        .onFailure { e ->
            // The server's error code, if the failure is an HTTP error with a readable body
            val code = (e as? HttpException)?.response()?.errorBody()?.string()
                ?.let { runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), it).error }.getOrNull() }
            // A failure with no readable code, such as a network error without an HTTP response,
            // gets the generic message.
            error.value =
                when (code) {
                    "host_not_approved" -> L("Your host account isn't approved yet. Apply from your profile and try again once approved.")
                    "invalid_input" -> L("Please fill in the title, make and a daily price.")
                    else -> L("Something went wrong. Please try again.")
                }
        }
}
