/*
 * Searches cars by text, category and a filter panel, then lists the matches. Text and category
 * apply at once. City, transmission, max price and armored are edited as drafts in the panel, and
 * only Apply copies them into the applied states; Reset clears both sets. One LaunchedEffect keyed
 * on all six applied values reruns the cars request on any change, so each keystroke restarts it
 * and cancels the running request. The list then shows a spinner, an empty message, or the count
 * followed by the rows.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** Category chips; "all" sends no category, the others go upper-cased, e.g. "SEDAN". */
private val SEARCH_CATEGORIES = listOf("all", "sedan", "suv", "luxury", "sports", "electric")
/**
 * City codes for the filter chips, each looked up as an app.city.<CODE> label.
 */
private val SEARCH_CITIES = listOf("ERBIL", "SULAYMANIYAH", "DUHOK", "KIRKUK", "BAGHDAD", "BASRA")

@Composable
fun SearchScreen(nav: NavController) {
    val c = RegaTheme.colors
    var q by remember { mutableStateOf("") }
    // "all" means no category filter; the other values are lower-case chip keys.
    var category by remember { mutableStateOf("all") }
    // Applied filters ("" or false when unset); the panel edits the drafts until Apply.
    var city by remember { mutableStateOf("") }
    var transmission by remember { mutableStateOf("") }
    var maxPrice by remember { mutableStateOf("") }
    var armored by remember { mutableStateOf(false) }
    // The toggle only shows or hides the panel. Draft edits closed without Apply are kept and
    // reappear when the panel reopens.
    var showFilters by remember { mutableStateOf(false) }
    var draftCity by remember { mutableStateOf("") }
    var draftTransmission by remember { mutableStateOf("") }
    var draftMaxPrice by remember { mutableStateOf("") }
    var draftArmored by remember { mutableStateOf(false) }
    var results by remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    var count by remember { mutableStateOf(0) }
    // Starts as true, so the first frame shows the spinner rather than the empty message.
    var loading by remember { mutableStateOf(true) }
    LaunchedEffect(q, category, city, transmission, maxPrice, armored) {
        // Results are not cleared here, so the old rows stay visible while the new request runs.
        loading = true
        // A failed search shows as no results.
        val res = runCatching {
            Api.service.cars(
                city = city.ifEmpty { null },
                category = category.takeIf { it != "all" }?.uppercase(),
                q = q.trim().ifEmpty { null },
                maxPrice = maxPrice.toIntOrNull(),
                transmission = transmission.ifEmpty { null },
                armored = if (armored) "true" else null,
            )
        }.getOrNull()
        // A failed request gives null, which becomes an empty list and a count of 0.
        results = res?.data.orEmpty()
        // The shown count comes from the response, not from the size of the list.
        count = res?.count ?: 0
        loading = false
    }
    LazyColumn(
        Modifier.fillMaxSize().background(c.page),
        contentPadding = PaddingValues(top = 48.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(L("Search"), Modifier.padding(horizontal = 20.dp), color = c.ink, fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
        item {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextField(
                    value = q,
                    onValueChange = { q = it },
                    singleLine = true,
                    placeholder = { Text(LT("app.search.placeholder"), color = c.muted) },
                    leadingIcon = { Icon(Icons.Filled.Search, null, tint = c.muted) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = c.ink,
                        unfocusedTextColor = c.ink,
                        focusedContainerColor = c.card,
                        unfocusedContainerColor = c.card,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(16.dp)),
                )
                // Opens and closes the panel, and is filled with the brand colour while the panel
                // is open.
                Row(
                    Modifier.clip(RoundedCornerShape(16.dp))
                        .background(if (showFilters) c.brand else c.card)
                        .clickable { showFilters = !showFilters }
                        .padding(horizontal = 14.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Tune, null, tint = if (showFilters) c.onBrand else c.ink)
                    Text(LT("app.filter.title"), color = if (showFilters) c.onBrand else c.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        item {
            // Three chips a row, as ChipSelector shares its width equally among them.
            Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SEARCH_CATEGORIES.chunked(3).forEach { row ->
                    ChipSelector(row.map { Triple(LT("app.cat.$it"), it, null) }, category) { category = it }
                }
            }
        }
        if (showFilters) item {
            Column(
                Modifier.padding(horizontal = 20.dp).fillMaxWidth().cardStyle().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // An empty code comes first as the "any" chip, so the seven city chips fall into
                // rows of 3, 3 and 1.
                Text(LT("app.filter.city"), color = c.ink, fontWeight = FontWeight.Bold)
                (listOf("") + SEARCH_CITIES).chunked(3).forEach { row ->
                    ChipSelector(
                        row.map { Triple(if (it.isEmpty()) LT("app.filter.any") else LT("app.city.$it"), it, null) },
                        draftCity,
                    ) { draftCity = it }
                }
                Text(LT("app.filter.transmission"), color = c.ink, fontWeight = FontWeight.Bold)
                // Each option pairs a label with the value it stores; "" stands for any
                // transmission.
                PillToggle(
                    listOf(LT("app.filter.any") to "", LT("app.spec.auto") to "AUTOMATIC", LT("app.spec.manual") to "MANUAL"),
                    draftTransmission,
                ) { draftTransmission = it }
                TextField(
                    value = draftMaxPrice,
                    onValueChange = { v -> draftMaxPrice = v.filter { it.isDigit() } },
                    singleLine = true,
                    label = { Text(LT("app.filter.maxPrice")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LT("app.filter.armored"), Modifier.weight(1f), color = c.ink, fontWeight = FontWeight.Bold)
                    Switch(checked = draftArmored, onCheckedChange = { draftArmored = it })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SearchPanelButton(LT("app.filter.reset"), c.elevated, c.ink, Modifier.weight(1f)) {
                        // Reset clears the drafts and the applied values together and closes the
                        // panel. Changing the applied values restarts the search.
                        draftCity = ""; draftTransmission = ""; draftMaxPrice = ""; draftArmored = false
                        city = ""; transmission = ""; maxPrice = ""; armored = false
                        showFilters = false
                    }
                    SearchPanelButton(LT("app.filter.apply"), c.brand, c.onBrand, Modifier.weight(1f)) {
                        // If every copied value equals the applied one, no effect key changes and
                        // no new request is made.
                        city = draftCity; transmission = draftTransmission; maxPrice = draftMaxPrice; armored = draftArmored
                        showFilters = false
                    }
                }
            }
        }
        // The spinner shows only while nothing is listed. A reload that already has rows keeps
        // them on screen instead.
        if (loading && results.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        } else if (results.isEmpty()) {
            // Shown after a search that found nothing or failed.
            item {
                Column(
                    Modifier.fillMaxWidth().padding(40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(LT("app.search.noneTitle"), color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text(LT("app.search.noneBody"), color = c.muted, fontSize = 14.sp)
                }
            }
        } else {
            item {
                // The match count fills the n placeholder of the found label.
                Text(LT("app.search.found", mapOf("n" to count.toString())), Modifier.padding(horizontal = 20.dp), color = c.muted, fontSize = 14.sp)
            }
            items(results) { car ->
                Box(Modifier.padding(horizontal = 20.dp)) {
                    SearchListRow(car = car, onClick = OpenCarAction(nav, car))
                }
            }
        }
    }
}

/**
 * The caller's modifier goes first so a weight from the row applies. Clip, fill and click follow,
 * and the label is centred inside.
 */
@Composable
private fun SearchPanelButton(label: String, fill: Color, ink: Color, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.clip(RoundedCornerShape(12.dp)).background(fill).clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
