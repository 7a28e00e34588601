/*
 * Shows a filterable list of construction equipment listings. The selected type is held in state
 * and keys a LaunchedEffect, which fetches from Api.service.construction and stores the result in
 * items, with loading set around the fetch. The list shows a title, a scrolling row of type chips
 * built from EQUIP_TYPES, and then a spinner, an empty message or one EquipCard per listing.
 * Tapping a card opens "car/{id}". EquipCard uses EQUIP_GLYPH and RateTile to show a photo or
 * glyph, a type badge and price tiles, while a back button over the list pops the back stack.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CancellationException

/**
 * The order here sets the order of the chips. Each entry is also used to build the translation key
 * "app.equip.$t" and to look up EQUIP_GLYPH.
 */
internal val EQUIP_TYPES = listOf(
    "excavator", "forklift", "crane", "hiab", "loader", "bulldozer", "telehandler",
    "manlift", "roller", "grader", "generator", "concrete_mixer", "other",
)
/**
 * Several types share one glyph. Every lookup in this file falls back to "🔧" when a type has no
 * entry.
 */
internal val EQUIP_GLYPH = mapOf(
    "excavator" to "🚜", "forklift" to "🏗️", "crane" to "🏗️", "hiab" to "🚚",
    "loader" to "🚜", "bulldozer" to "🚜", "telehandler" to "🏗️", "manlift" to "🛗",
    "roller" to "🛞", "grader" to "🚧", "generator" to "⚡", "concrete_mixer" to "🧱",
    "other" to "🔧",
)

@Composable
fun ConstructionScreen(nav: NavController) {
    val colors = RegaTheme.colors
    // The empty string stands for no filter. Because this value is the LaunchedEffect key, every
    // change to it starts a new fetch.
    var type by remember { mutableStateOf("") }
    // The list is not cleared when a reload starts, so the previous results stay on screen until
    // the new fetch replaces them.
    var items by remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // Reload whenever the equipment-type filter changes; an empty filter means all types.
    LaunchedEffect(type) {
        loading = true
        // Any failure, whether network, parsing or a null body, is swallowed and becomes an empty
        // list. The screen then shows the empty message, not an error. A cancelled load (the filter
        // changed again) is rethrown, so it leaves the newer load's state alone. An empty filter is
        // sent as null, so no type is applied.
        items = runCatching { Api.service.construction(type.ifEmpty { null }).data }
            .getOrElse { if (it is CancellationException) throw it else emptyList() }
        // This line runs only when the fetch finishes or falls back to an empty list. A cancelled
        // fetch rethrows first and never reaches it.
        loading = false
    }
    Column(Modifier.fillMaxSize().background(colors.page)) {
        LazyColumn(contentPadding = PaddingValues(top = 48.dp, bottom = 120.dp)) {
            item {
                Text(
                    LT("app.construction.title"),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = colors.ink, fontSize = 24.sp, fontWeight = FontWeight.Black,
                )
            }
            // Tappable equipment-type pills; tapping the selected one clears the filter.
            item {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // If type is "", tapping "crane" sets it to "crane". Tapping "crane" again
                    // sets it back to "", and the effect then refetches with a null type.
                    EQUIP_TYPES.forEach { t ->
                        val sel = type == t
                        EquipChip(EQUIP_GLYPH[t] ?: "🔧", LT("app.equip.$t"), sel) { type = if (sel) "" else t }
                    }
                }
            }
            // The spinner needs both conditions. During a reload that still has old items, the old
            // cards stay visible. Once loading ends with nothing, the empty message appears
            // instead.
            if (loading && items.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            } else if (items.isEmpty()) {
                item {
                    Text(
                        LT("app.construction.emptyTitle"),
                        modifier = Modifier.fillMaxWidth().padding(40.dp),
                        color = colors.muted, fontSize = 14.sp,
                    )
                }
            } else {
                // No item key is passed, so rows are tracked by their position in the list.
                items(items) { item ->
                    EquipCard(item) {
                        // launchSingleTop stops a second copy of the same route being stacked when
                        // it is already on top, such as after a quick double tap.
                        nav.navigate("car/${item.id}") { launchSingleTop = true }
                    }
                }
            }
        }
    }
    // Floating back button over the list
    Box(Modifier.padding(start = 12.dp, top = 46.dp)) {
        // A 999.dp corner radius on a 40.dp box clips it to a circle.
        Box(
            Modifier.size(40.dp).clip(RoundedCornerShape(999.dp))
                .background(Color.White.copy(alpha = 0.9f))
                .clickable { nav.popBackStack() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(20.dp), tint = CX_INK)
        }
    }
}

/**
 * A pill-shaped filter chip. When selected, it shows a CX_INK background with white text.
 * Otherwise it uses the theme card colour with ink text.
 */
@Composable
internal fun EquipChip(glyph: String, label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = RegaTheme.colors
    Row(
        Modifier.clip(RoundedCornerShape(999.dp))
            .background(if (selected) CX_INK else colors.card)
            .clickable(onClick = onClick)
            .padding(horizontal = 15.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(glyph, fontSize = 14.sp)
        Text(label, color = if (selected) Color.White else colors.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * item.equipmentType may be null. The glyph then falls back to "🔧" and the badge label falls back
 * to the "other" key.
 */
@Composable
internal fun EquipCard(item: CarListItem, onClick: () -> Unit) {
    val colors = RegaTheme.colors
    val glyph = EQUIP_GLYPH[item.equipmentType] ?: "🔧"
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)).background(colors.card)
            .clickable(onClick = onClick),
    ) {
        Box(
            Modifier.fillMaxWidth().height(150.dp).background(Color(0xFFEEF1F4)),
            contentAlignment = Alignment.Center,
        ) {
            val photo = item.photoUrl
            // A photo fills the whole 150.dp box. Without one, the type glyph is centred at 56.sp.
            if (photo != null) RemoteImage(photo, Modifier.fillMaxSize())
            else Text(glyph, fontSize = 56.sp)
            // Equipment-type corner badge
            Row(
                Modifier.align(Alignment.TopStart).padding(10.dp)
                    .clip(RoundedCornerShape(6.dp)).background(CX_INK)
                    .padding(horizontal = 9.dp, vertical = 4.dp),
            ) {
                Text(
                    LT("app.equip.${item.equipmentType ?: "other"}"),
                    color = CX_AMBER, fontSize = 10.sp, fontWeight = FontWeight.Black,
                )
            }
        }
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(item.title, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = colors.ink, maxLines = 1)
            // Only the first character is uppercased: "baghdad" becomes "Baghdad". An empty city
            // stays empty.
            val city = item.city.replaceFirstChar { it.uppercase() }
            Text("📍 $city", fontSize = 13.sp, color = colors.muted)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The hourly rate is only shown when its whole part is a positive number.
                val hourlyPrice = item.hourlyPrice?.takeIf { (it.substringBefore('.').toIntOrNull() ?: 0) > 0 }
                hourlyPrice?.let {
                    // Both tiles use weight 1f. With an hourly rate they split the row equally;
                    // without one, the daily tile fills the whole width.
                    RateTile(Money.format(it, item.currency), LT("app.construction.perHour"), highlight = true, modifier = Modifier.weight(1f))
                }
                // The daily tile is always drawn, whatever the value of dailyPrice.
                RateTile(Money.format(item.dailyPrice, item.currency), LT("app.construction.perDay"), highlight = false, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * A price tile with the value above the label. When highlight is set, it switches to a dark CX_INK
 * background with an amber value and a light grey label.
 */
@Composable
private fun RateTile(value: String, label: String, highlight: Boolean, modifier: Modifier = Modifier) {
    val colors = RegaTheme.colors
    Column(
        modifier.clip(RoundedCornerShape(10.dp))
            .background(if (highlight) CX_INK else colors.elevated)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = if (highlight) CX_AMBER else colors.ink, fontSize = 15.sp, fontWeight = FontWeight.Black)
        Text(label, color = if (highlight) Color(0xFFC8D0D8) else colors.muted, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
    }
}
/**
 * Shared by the selected chip, the type badge, the highlighted rate tile and the back arrow tint,
 * so changing it restyles all four.
 */
private val CX_INK = Color(0xFF12161B)
private val CX_AMBER = Color(0xFFF5A300)
