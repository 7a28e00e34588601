/*
 * Submits an agreement signature for a trip and reports the outcome through onSigned or
 * errorState.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

internal suspend fun signAgreementSubmit(
    trip: Trip,
    url: String,
    nameState: MutableState<String>,
    busyState: MutableState<Boolean>,
    onSigned: () -> Unit,
    errorState: MutableState<String?>,
) {
    val result = runCatching {
        Api.service.signAgreement(SignReq(trip.id, url, nameState.value.trim()))
    }
    // Cleared on both success and failure, before either callback runs.
    busyState.value = false
    result.onSuccess {
        onSigned()
    }
    result.onFailure { e ->
        errorState.value = (e.message ?: "Error")
    }
}
