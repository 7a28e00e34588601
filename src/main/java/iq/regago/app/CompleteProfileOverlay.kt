/*
 * Fills the whole screen with a profile form, pre-filled from the signed-in user where data
 * exists. Each field lives in its own remembered state that the ProfileField callbacks overwrite.
 * Save clears the error, marks saving and launches saveCompleteProfile with the state holders and
 * the app state. The button ignores taps and is dimmed while saving is true.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Asks a signed-in account for its missing essentials (name, date of birth, email). Saving a
 * complete profile hides it; "Later" dismisses it for this session.
 */
@Composable
fun CompleteProfileOverlay(onDismiss: () -> Unit) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()
    val user = app.auth.user
    // Splits the stored name at its first space. "A B C" gives first name "A" and last name "B C".
    // A name with no space goes wholly into the first name with an empty last name, and a missing
    // user leaves both empty.
    val firstName = remember { mutableStateOf(user?.name.orEmpty().substringBefore(' ')) }
    val lastName = remember { mutableStateOf(user?.name.orEmpty().substringAfter(' ', "")) }
    // Date of birth is never pre-filled; it always starts empty.
    val dob = remember { mutableStateOf("") }
    val email = remember { mutableStateOf(user?.email.orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    // An empty string means no error, and the red text below shows only when it is non-empty.
    val error = remember { mutableStateOf("") }
    // The empty pointerInput takes the touches, so nothing under the overlay can be tapped.
    Column(
        Modifier.fillMaxSize().background(c.page).pointerInput(Unit) {}
            .verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 64.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(L("Complete your profile"), color = c.ink, fontSize = 24.sp, fontWeight = FontWeight.Black)
        Text(L("Add your name, date of birth and email so hosts know who is booking."), color = c.muted, fontSize = 14.sp)
        ProfileField(L("First name"), firstName.value, "", KeyboardType.Text) { firstName.value = it }
        ProfileField(L("Last name"), lastName.value, "", KeyboardType.Text) { lastName.value = it }
        // The hint shows a year-month-day pattern, and a number keyboard is requested.
        ProfileField(L("Date of birth"), dob.value, "2000-01-15", KeyboardType.Number) { dob.value = it }
        ProfileField(L("Email"), email.value, "you@example.com", KeyboardType.Email) { email.value = it }
        if (error.value.isNotEmpty()) Text(error.value, color = c.red, fontSize = 13.sp)
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(if (saving.value) c.brand.copy(alpha = 0.5f) else c.brand)
                .clickable(enabled = !saving.value) {
                    // The error is reset and saving raised before the coroutine starts, so the old
                    // message disappears and a second tap is ignored at once.
                    error.value = ""
                    saving.value = true
                    // Gets the state holders themselves rather than their current strings, along
                    // with the error and saving holders.
                    scope.launch { saveCompleteProfile(firstName, lastName, dob, email, saving, app, error) }
                }
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(L("Save"), color = c.onBrand, fontWeight = FontWeight.Bold)
        }
        // Later only calls onDismiss; nothing typed is saved.
        Text(
            L("Later"),
            modifier = Modifier.align(Alignment.CenterHorizontally).clickable(onClick = onDismiss).padding(8.dp),
            color = c.muted, fontWeight = FontWeight.SemiBold,
        )
    }
}
