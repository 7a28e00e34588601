package iq.regago.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

// Submits the emailed verification code, then signs the user in with the
// response returned on success.
internal suspend fun authVerifyEmail(
    email: MutableState<String>,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    app: AppState,
    scope: CoroutineScope,
    nav: NavController,
    error: MutableState<String?>,
) {
    val result = runCatching {
        Api.service.verifyEmail(
            EmailVerifyReq(
                email = email.value.trim(),
                code = code.value,
            )
        )
    }
    // Reset before handling the result, so success and failure both leave the form usable again.
    busy.value = false
    result.onSuccess { onSignedIn(app, scope, nav, it) }
    // Every failure, not only a wrong code, produces this message.
    result.onFailure { error.value = L("The code is incorrect or expired.") }
}
