/*
 * Builds an update request from the form fields and sends it. It then clears the saving flag and
 * either passes the result to auth or sets a generic error.
 */
package iq.regago.app

import androidx.compose.runtime.MutableState

/** Saves the profile form, then hands the updated profile to auth. */
internal suspend fun saveCompleteProfile(
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    dob: MutableState<String>,
    email: MutableState<String>,
    saving: MutableState<Boolean>,
    app: AppState,
    error: MutableState<String>,
) {
    // Trimming removes the joining space when one part is empty, so "Ana " becomes "Ana".
    val name =
        "${firstName.value} ${lastName.value}".trim()
    // Only a yyyy-MM-dd digit pattern is sent; anything else becomes null.
    val dobValue = dob.value.trim().takeIf { it.matches(Regex("""\d{4}-\d{2}-\d{2}""")) }
    val result = runCatching {
        Api.service.updateProfile(
            UpdateProfileReq(
                name = name,
                email = email.value.trim().ifBlank { null },
                dob = dobValue,
            ),
        )
    }
    saving.value = false
    result
        .onSuccess { app.auth.onProfileUpdated(it) }
        .onFailure { error.value = L("Something went wrong. Please try again.") }
}
