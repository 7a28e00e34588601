/*
 * Sends the edited profile fields to the server and writes the outcome back into shared Compose
 * state. save() sets saving to false after the request finishes either way. On success it sets
 * saved and the email lock; on failure it sets an error message.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState
import retrofit2.HttpException

class ProfileSaver(
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val emailLocked: MutableState<Boolean>,
    private val dob: MutableState<String>,
    private val address: MutableState<String>,
    private val city: MutableState<String>,
    private val gender: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val app: AppState,
    private val saved: MutableState<Boolean>,
    private val error: MutableState<String?>
) {
    suspend fun save() {
        val result = runCatching {
            Api.service.updateProfile(
                UpdateProfileReq(
                    name = name.value.trim(),
                    phone = phone.value.trim(),
                    email = email.value.trim().lowercase().takeIf { !emailLocked.value && it.isNotBlank() },
                    // Date of birth is only sent when it has the yyyy-MM-dd form
                    dob = dob.value.trim().takeIf { it.matches(Regex("""\d{4}-\d{2}-\d{2}""")) },
                    address = address.value.trim(),
                    city = city.value,
                    gender = gender.value
                )
            )
        }
        // This runs before either branch, so success and failure both end the saving state.
        saving.value = false
        result.onSuccess { profile ->
            app.auth.onProfileUpdated(profile)
            // Email editing locks once the returned profile carries a non-blank email.
            emailLocked.value = profile.email.isNotBlank()
            saved.value = true
        }.onFailure { e ->
            // The server's error code, if the error body can be parsed
            val body = (e as? HttpException)?.response()?.errorBody()?.string()
            // A non-HTTP error, an empty body or a parse failure leaves code null, which falls
            // through to the generic message.
            val code = body?.let { runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), it) }.getOrNull()?.error }
            error.value =
                if (code == "email_taken") L("That email is already registered.")
                else L("Something went wrong. Please try again.")
        }
    }
}
