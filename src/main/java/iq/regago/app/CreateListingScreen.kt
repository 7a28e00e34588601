/*
 * Builds the host's rent-listing form. Seven remembered string states are filled through
 * OutlinedTextFields, and busy and error states drive the button and the message. Publish raises
 * busy, clears the error, then launches createListingSubmit on the main dispatcher. It passes
 * every field holder with busy, nav and error, rather than their values. Year, price and deposit
 * only request a number keyboard; the text is not filtered here, and every value is held as a
 * String.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A host lists a car for rent: the car, its pricing in IQD and a description, then Publish. */
@Composable
fun CreateListingScreen(nav: NavController) {
    val c = RegaTheme.colors
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val make = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val year = remember { mutableStateOf("") }
    val price = remember { mutableStateOf("") }
    val deposit = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Null means no error to show; any non-null text appears in red above the button.
    val error = remember { mutableStateOf<String?>(null) }
    ScreenScaffold(nav, LT("app.list.navTitle")) {
        Column(
            Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ListingSection(LT("app.list.car"))
            ListingField(title, LT("app.list.titleField"))
            ListingField(make, LT("app.list.make"))
            ListingField(model, LT("app.list.model"))
            ListingField(year, LT("app.list.year"), KeyboardType.Number)
            ListingSection(LT("app.list.pricing"))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each price field gets half the row through weight, which replaces the default
                // fillMaxWidth modifier.
                ListingField(price, LT("app.list.dailyPrice"), KeyboardType.Number, Modifier.weight(1f))
                ListingField(deposit, LT("app.list.deposit"), KeyboardType.Number, Modifier.weight(1f))
            }
            ListingSection(LT("app.list.details"))
            // The description is the one field left multi-line; minLines keeps at least three
            // lines of height and it grows with the text.
            OutlinedTextField(
                value = desc.value, onValueChange = { desc.value = it }, label = { Text(LT("app.list.description")) },
                minLines = 3, modifier = Modifier.fillMaxWidth(),
            )
            error.value?.let { Text(it, color = c.red, fontSize = 13.sp) }
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.brand)
                    .clickable(enabled = !busy.value) {
                        busy.value = true
                        error.value = null
                        // busy and error are set before the launch, so the spinner shows and the
                        // previous error clears in the same frame as the tap.
                        scope.launch(Dispatchers.Main) { createListingSubmit(title, make, model, year, price, deposit, desc, busy, nav, error) }
                    }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the label for as long as busy is true.
                if (busy.value) CircularProgressIndicator(Modifier.size(20.dp), color = c.onBrand, strokeWidth = 2.dp)
                else Text(LT("app.list.publish"), color = c.onBrand, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The small top padding separates each section title from the field above it.
 */
@Composable
private fun ListingSection(text: String) {
    Text(text, color = RegaTheme.colors.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp))
}

/**
 * Writes each keystroke straight into the caller's MutableState. The default modifier fills the
 * width, and a caller that passes its own modifier (a weight, say) replaces that default entirely.
 */
@Composable
private fun ListingField(state: MutableState<String>, label: String, kb: KeyboardType = KeyboardType.Text, modifier: Modifier = Modifier.fillMaxWidth()) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = kb), modifier = modifier,
    )
}
