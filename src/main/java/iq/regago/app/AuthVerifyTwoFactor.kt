/*
 * Posts the trimmed email and the code for two-factor checking, clears the busy flag, then signs
 * in or sets an error message.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

// Two-factor step: submit the emailed code and sign the user in on success.
internal suspend fun authVerifyTwoFactor(
    email: MutableState<String>,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    app: AppState,
    scope: CoroutineScope,
    nav: NavController,
    error: MutableState<String?>,
) {
    // Any exception thrown by the call lands in onFailure, so every kind of failure shows the same
    // message.
    val result = runCatching {
        Api.service.verifyTwoFactor(
            EmailVerifyReq(
                email = email.value.trim(),
                code = code.value,
            )
        )
    }
    // Reset before branching, so busy ends false on both outcomes.
    busy.value = false
    result.onSuccess { onSignedIn(app, scope, nav, it) }
    result.onFailure { error.value = L("The code is incorrect or expired.") }
}
