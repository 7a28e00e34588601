package iq.regago.app

import androidx.compose.runtime.MutableState
import retrofit2.HttpException

/** Deletes the account on the server and calls [onDeleted] on success. */
internal suspend fun runDeleteAccount(
    hasPassword: MutableState<Boolean>,
    password: MutableState<String>,
    code: MutableState<String>,
    deleting: MutableState<Boolean>,
    onDeleted: () -> Unit,
    error: MutableState<String?>,
) {
    // Exactly one proof is sent: the password if the account has one, otherwise the code.
    val result = runCatching {
        Api.service.deleteAccount(
            DeleteAccountReq(
                password.value.takeIf { hasPassword.value },
                code.value.takeIf { !hasPassword.value },
            ),
        )
    }
    // Cleared before the outcome is handled, whether or not deletion succeeded.
    deleting.value = false
    // onDeleted runs only on success; failures become a user-facing error message.
    result.onSuccess { onDeleted() }.onFailure { error.value = it.deleteErrorMessage() }
}

/** The server's code for a wrong password or code, else the generic message. */
private fun Throwable.deleteErrorMessage(): String {
    val body = (this as? HttpException)?.response()?.errorBody()?.string()
    return when (body?.let { runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), it) }.getOrNull()?.error }) {
        "invalid_password" -> L("That password is incorrect.")
        "invalid_code", "code_expired" -> L("The code is incorrect or expired.")
        else -> L("Something went wrong. Please try again.")
    }
}
