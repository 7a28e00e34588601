package iq.regago.app

import androidx.compose.runtime.MutableState

// Requests another email code; stores the dev code if the server returns one.
internal suspend fun authResendEmailCode(
    email: MutableState<String>,
    devCode: MutableState<String?>,
    error: MutableState<String?>,
) {
    val result = runCatching {
        Api.service.resendEmailCode(ResendEmailReq(email = email.value.trim()))
    }
    result.onSuccess {
        devCode.value = it.devCode
        // A successful resend clears any earlier error message.
        error.value = null
    }
    result.onFailure {
        // Any failure, whatever its cause, is reported as rate limiting.
        error.value = L("Too many codes requested. Please wait a few minutes.")
    }
}
