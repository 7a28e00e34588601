package iq.regago.app

import androidx.compose.runtime.MutableState

// On success the new password is copied into the sign-in form and the
// reset flow is cleared and marked done.
internal suspend fun authResetPassword(
    forgotWhatsapp: MutableState<Boolean>,
    country: MutableState<Country>,
    forgotPhone: MutableState<String>,
    forgotCode: MutableState<String>,
    forgotNewPass: MutableState<String>,
    email: MutableState<String>,
    busy: MutableState<Boolean>,
    password: MutableState<String>,
    forgotStage: MutableState<Int>,
    forgotDevCode: MutableState<String?>,
    forgotDone: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Reset by WhatsApp phone number when chosen and enabled, otherwise by email.
    val req = if (forgotWhatsapp.value && AuthConfig.resetWhatsapp)
        // Phone is the country code plus the local number with one leading 0 dropped, so
        // "07501234567" and "7501234567" give the same number.
        ResetPasswordReq(
            phone = country.value.code + forgotPhone.value.removePrefix("0"),
            code = forgotCode.value, password = forgotNewPass.value,
        )
    else
        ResetPasswordReq(
            email = email.value.trim(),
            code = forgotCode.value, password = forgotNewPass.value,
        )
    val result = runCatching { Api.service.resetPassword(req) }
    // Cleared before either outcome is handled, so the form is usable again after success or
    // failure.
    busy.value = false
    result.onSuccess {
        // Must run before forgotNewPass is cleared below, or the sign-in form would get an empty
        // password.
        password.value = forgotNewPass.value
        forgotStage.value = 0; forgotCode.value = ""
        forgotNewPass.value = ""; forgotDevCode.value = null
        forgotDone.value = true
    }
    // Every failure, network errors included, is reported as a bad code.
    result.onFailure { error.value = L("The code is incorrect or expired.") }
}
