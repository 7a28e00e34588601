/*
 * Builds a personal-details form in Compose. PersonalDetailsScreen keeps every field and the
 * saving, saved and error flags as remembered MutableState, fills the fields once from
 * Api.service.profile(), and lays out the field items and a save button in a LazyColumn.
 * SaveButtonItem gets those same state objects. A tap sets the flags and launches ProfileSaver in
 * the screen's coroutine scope, handing it every state. ProfileField and ProfileChipsRow are
 * reusable pieces: a themed single-line text field, and a horizontally scrolling chip picker keyed
 * by stored value.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// "Save changes" list item of the personal details screen; shows a spinner while saving.
private class SaveButtonItem(
    private val palette: Palette,
    private val coroutineScope: CoroutineScope,
    private val app: AppState,
    private val saving: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val emailLocked: MutableState<Boolean>,
    private val dob: MutableState<String>,
    private val address: MutableState<String>,
    private val city: MutableState<String>,
    private val gender: MutableState<String>,
) {
    /**
     * Draws a full-width rounded box that also acts as the button; the scope parameter is not
     * read. While saving.value is true the background drops to 45% alpha of brand.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (saving.value) palette.brand.copy(alpha = 0.45f) else palette.brand)
            .clickable(
                enabled = !saving.value,
                onClick = remember(coroutineScope, app) {
                    {
                        // Setting saving first turns off the clickable (enabled = !saving.value)
                        // and swaps the label for the spinner on the next recomposition, so the
                        // button cannot be tapped again during a save.
                        saving.value = true
                        // Clearing saved and error hides the screen's "Saved" line and error item
                        // for as long as the new attempt runs.
                        saved.value = false
                        error.value = null
                        coroutineScope.launch {
                            // ProfileSaver gets the state holders themselves, not their values, so
                            // it reads the latest input when save runs and can write the outcome
                            // back into saving, saved and error.
                            ProfileSaver(name, phone, email, emailLocked, dob, address, city, gender, saving, app, saved, error).save()
                        }
                    }
                },
            )
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner uses onBrand at 20dp so it fits the button's height.
        if (saving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = palette.onBrand,
                strokeWidth = 2.dp,
            )
        } else {
            Text(L("Save changes"), color = palette.onBrand, fontWeight = FontWeight.Bold)
        }
        }
    }
}

/** City codes offered on the profile; each label is LT("app.city.<code>"). */
val PROFILE_CITIES = listOf("ERBIL", "SULAYMANIYAH", "DUHOK", "KIRKUK", "BAGHDAD", "BASRA")

/** Edits the account's name, phone, email (until one is set), date of birth, address, city and gender. */
@Composable
fun PersonalDetailsScreen(nav: NavController) {
    // The app state is not used here; it is only passed on to the save button.
    val app = LocalAppState.current
    val c = RegaTheme.colors
    val scope = rememberCoroutineScope()
    // remember keeps each holder across recompositions. The fields start empty and the flags start
    // false or null until the profile arrives.
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val emailLocked = remember { mutableStateOf(false) }
    val dob = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val gender = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The stored user lacks phone, birth date, address, city and gender, so the form fills from the profile.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition. runCatching swallows a
        // failed request, so the form stays blank and no error is shown.
        runCatching { Api.service.profile() }.onSuccess { p ->
            name.value = p.name.orEmpty()
            phone.value = p.phone
            email.value = p.email
            emailLocked.value = p.email.isNotBlank()
            dob.value = p.dateOfBirth
            address.value = p.address
            city.value = p.city
            gender.value = p.gender
        }
    }
    ScreenScaffold(nav, L("Personal details")) {
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item { PersonalDetailsNameField(name) }
            item { PersonalDetailsPhoneField(phone) }
            item { with(PersonalDetailsEmailItem(emailLocked, c, email)) { invoke() } }
            item { with(PersonalDetailsDobItem(dob)) { invoke() } }
            item { with(AddressItem(address)) { invoke() } }
            item { with(CityItem(c, city)) { invoke() } }
            item { with(PersonalDetailsGenderItem(c, gender)) { invoke() } }
            // The error item exists only while error holds a message, and it sits just above the
            // save button.
            error.value?.let { item { with(PersonalDetailsErrorItem(it, c)) { invoke() } } }
            if (saved.value) item { Text(L("Saved"), color = c.brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
            // Invoking with this passes the LazyItemScope of the current item.
            item { SaveButtonItem(c, scope, app, saving, saved, error, name, phone, email, emailLocked, dob, address, city, gender)(this) }
        }
    }
}

/** A labelled one-line text field of the profile forms. */
@Composable
fun ProfileField(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit,
) {
    // The colours come from the theme, so the field follows the active palette.
    val c = RegaTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        Text(label, color = c.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        // The field shows only value, so the caller's onChange must write the new text back or
        // typing will not appear. keyboardType changes the soft keyboard but does not filter the
        // input.
        TextField(
            value = value,
            onValueChange = onChange,
            placeholder = { Text(placeholder) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors = TextFieldDefaults.colors(
                focusedTextColor = c.ink,
                unfocusedTextColor = c.ink,
                focusedContainerColor = c.card,
                unfocusedContainerColor = c.card,
                focusedPlaceholderColor = c.muted,
                unfocusedPlaceholderColor = c.muted,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
        )
    }
}

/** A scrollable row of choice chips; [options] pairs each stored value with its label. */
@Composable
fun ProfileChipsRow(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // The row scrolls sideways, so long option lists do not wrap or squeeze.
    val c = RegaTheme.colors
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is plain equality on the stored value. If selected matches no option, for
        // example "" before the profile loads, no chip is highlighted. Duplicate values would all
        // highlight.
        options.forEach { (value, label) ->
            val isSel = value == selected
            // A 999dp corner radius gives each chip a pill shape at any height. A click calls
            // onSelect even when that chip is already selected.
            Box(
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (isSel) c.brand else c.elevated)
                    .clickable { onSelect(value) }
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The selected chip gets onBrand bold text on the brand colour, and the others get
                // ink medium text on elevated.
                Text(
                    label,
                    color = if (isSel) c.onBrand else c.ink,
                    fontSize = 14.sp,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}
