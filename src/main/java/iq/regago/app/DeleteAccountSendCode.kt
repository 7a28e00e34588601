package iq.regago.app

import androidx.compose.runtime.MutableState

// Requests the account-deletion confirmation code and updates the dialog state.
internal suspend fun deleteAccountSendCode(
    sendingCode: MutableState<Boolean>,
    codeSent: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    val result = runCatching { Api.service.deleteCode() }
    // Cleared on success and failure alike, so the sending indicator stops even when the request
    // fails.
    sendingCode.value = false
    if (result.isSuccess) {
        codeSent.value = true
    } else {
        error.value = L("Something went wrong. Please try again.")
    }
}
