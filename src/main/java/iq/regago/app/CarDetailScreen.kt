/*
 * Renders one car's detail page for a given id. A LaunchedEffect keyed on the id first sets the
 * heart from the user's saved cars, then fetches the car in the current language. Until that fetch
 * succeeds the screen shows a spinner, or an error text if it failed. With the detail in hand, a
 * LazyColumn lays out photos, prices, the spec grid, optional sections, the owner card and similar
 * cars. A floating back-and-save row and a bottom action bar are drawn over that list inside the
 * same Box. CarSpecs and CarSection are private to this file and are called only from
 * CarDetailScreen.
 */
package iq.regago.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Takes the navigation controller for every route change on the page, and the car id that keys
 * both the data load and the booking route.
 */
@Composable
fun CarDetailScreen(nav: NavController, id: String) {
    val c = RegaTheme.colors
    val state = LocalAppState.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the car fetch succeeds, and each later read goes through the d snapshot below.
    var detail by remember { mutableStateOf<CarDetail?>(null) }
    // Only set when the car fetch throws, so the loading box can swap its spinner for the error
    // text.
    var failed by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not a delegated var, because the holder itself is passed to
    // toggleFavorite from the heart button.
    val favorited = remember { mutableStateOf(false) }
    // Keyed on id, so the effect restarts and refetches if the screen is recomposed with another
    // car id. The two calls run one after the other in the same coroutine.
    LaunchedEffect(id) {
        // CarDetail carries no saved flag: the heart starts from the user's saved cars, read before
        // the page shows.
        if (state.auth.isLoggedIn) {
            // Any failure while reading favorites counts as not saved, so the car still loads. The
            // heart is filled only if some saved car's id equals this id.
            favorited.value = runCatching { Api.service.favorites().data.any { it.id == id } }.getOrDefault(false)
        }
        // The language code goes with the request. Success stores the detail, which recomposes
        // into the full page. Failure only raises the flag, so the spinner is replaced by the
        // couldn't-load text.
        runCatching { Api.service.car(id, state.locale.lang.code) }
            .onSuccess { detail = it }
            .onFailure { failed = true }
    }
    // Copies the delegated state into a local val so the null check below smart-casts it; a
    // delegated property cannot be smart-cast.
    val d = detail
    if (d == null) {
        // Loading and error states get a scaffold with an empty title. The early return skips the
        // whole detail layout.
        ScreenScaffold(nav, "") {
            Box(Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) {
                if (failed) Text(LT("app.car.couldntLoad"), color = c.muted) else CircularProgressIndicator()
            }
        }
        return
    }
    Box(Modifier.fillMaxSize().background(c.page)) {
        // The 110dp bottom padding lets the last items scroll clear of the action bar, which is
        // aligned to the bottom of the same Box over the list.
        LazyColumn(contentPadding = PaddingValues(bottom = 110.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item {
                LazyRow {
                    // A car with no photos still gets one full-width slot, with a null photo
                    // passed to RemoteImage. fillParentMaxWidth makes each photo as wide as the
                    // row, so the user swipes one at a time.
                    items(d.photos.ifEmpty { listOf(null) }) { photo ->
                        RemoteImage(photo, Modifier.fillParentMaxWidth().height(280.dp))
                    }
                }
            }
            item {
                Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(d.title, color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(Money.format(d.dailyPrice, d.currency) + "/" + L("day"), color = c.brand, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // The original price shows struck through only when it is above the current one.
                        if (Money.amount(d.originalPrice) > Money.amount(d.dailyPrice)) {
                            Text(Money.format(d.originalPrice, d.currency), color = c.muted, fontSize = 14.sp, textDecoration = TextDecoration.LineThrough)
                        }
                    }
                    // Shown only for construction listings with a positive hourly amount. An
                    // hourly price whose amount is 0 is hidden even when the flag is set.
                    if (d.isConstruction && Money.amount(d.hourlyPrice) > 0) {
                        Text(Money.format(d.hourlyPrice, d.currency) + " " + LT("app.construction.perHour"), color = c.ink, fontSize = 14.sp)
                    }
                }
            }
            item { CarSpecs(c, d) }
            // The item is added only when there is non-blank text, so an empty section title never
            // appears.
            if (!d.description.isNullOrBlank()) item {
                CarSection(c, LT("app.car.about")) { Text(d.description, color = c.ink, fontSize = 14.sp) }
            }
            if (d.featureLabels.isNotEmpty()) item {
                CarSection(c, LT("app.features")) {
                    d.featureLabels.forEach { Text("✓  ${it.label}", color = c.ink, fontSize = 14.sp) }
                }
            }
            item {
                CarSection(c, LT("app.car.health")) {
                    // A null or empty damage list both count as clean. Otherwise each entry
                    // becomes one bullet line.
                    val damage = d.damageMap
                    if (damage.isNullOrEmpty()) {
                        Text("✓  " + LT("app.car.healthClean"), color = c.ink, fontSize = 14.sp)
                    } else {
                        Text(LT("app.car.condition"), color = c.muted, fontSize = 13.sp)
                        damage.forEach {
                            // Underscores become spaces in both parts, and only the part name gets
                            // a capital first letter. For example, part "front_bumper" with kind
                            // "minor_scratch" reads "•  Front bumper: minor scratch".
                            Text("•  ${it.part.replace('_', ' ').replaceFirstChar { ch -> ch.uppercase() }}: ${it.kind.replace('_', ' ')}", color = c.ink, fontSize = 14.sp)
                        }
                    }
                }
            }
            item {
                Row(
                    Modifier.padding(horizontal = 20.dp).fillMaxWidth().cardStyle().padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null owner name falls back to the same member text shown under it. An
                    // empty but non-null name stays empty, and take(1) then yields an empty avatar
                    // letter.
                    val name = d.owner.name ?: LT("app.car.member")
                    Box(Modifier.size(44.dp).clip(CircleShape).background(c.brand), contentAlignment = Alignment.Center) {
                        Text(name.take(1).uppercase(), color = c.onBrand, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Column(Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(name, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            if (d.owner.verified) Icon(Icons.Filled.Verified, null, Modifier.size(16.dp), tint = c.brand)
                        }
                        Text(LT("app.car.member"), color = c.muted, fontSize = 13.sp)
                    }
                    // The average is formatted with one decimal, so 4.46 with a count of 12 shows
                    // "★ 4.5 (12)".
                    Text("★ " + "%.1f".format(d.rating.average) + " (${d.rating.count})", color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // Message: find or start the conversation with the owner, then open it.
                    Text(
                        L("Message"), color = c.onBrand, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(c.brand).clickable {
                            // A signed-out tap only goes to the auth route. Signed in, the call
                            // returns a conversation id, and the thread route is opened with it. A
                            // failed call leaves the screen as it is.
                            if (!state.auth.isLoggedIn) nav.navigate("auth")
                            else scope.launch(Dispatchers.Main) {
                                runCatching { Api.service.startConversation(StartConvReq(d.owner.id)) }
                                    .onSuccess { nav.navigate("thread/${it.conversationId}") }
                            }
                        }.padding(horizontal = 14.dp, vertical = 8.dp),
                    )
                }
            }
            // The similar-cars block is added only when the list has entries. Each row gets its
            // index together with the whole list.
            if (d.similar.isNotEmpty()) item {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(L("Similar cars"), Modifier.padding(horizontal = 20.dp), color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp), contentPadding = PaddingValues(horizontal = 20.dp)) {
                        items(d.similar.size) { CarListRow(it, d.similar, nav) }
                    }
                }
            }
        }
        // Floating back button and heart over the photos
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 46.dp)) {
            // Back pops this screen off the navigation stack.
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.9f)).clickable { nav.popBackStack() },
                contentAlignment = Alignment.Center,
            ) {
                // The tint is a fixed dark colour, not a theme colour, because the circle behind
                // it is always near-white over the photo.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(20.dp), tint = Color(0xFF12161B))
            }
            Spacer(Modifier.weight(1f))
            // A signed-out tap goes to auth instead of toggling. Signed in, toggleFavorite
            // receives the car and the favorited holder itself, not its current Boolean.
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.9f))
                    .clickable { if (!state.auth.isLoggedIn) nav.navigate("auth") else scope.launch { toggleFavorite(d, favorited) } },
                contentAlignment = Alignment.Center,
            ) {
                // Both the icon and its content description follow the same favorited value.
                Icon(
                    if (favorited.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    if (favorited.value) L("Saved") else L("Save"),
                    Modifier.size(20.dp),
                    tint = c.red,
                )
            }
        }
        // Call to action: a call for contact-only cars, else booking, or sign-in first.
        val phone = d.contactPhone
        // The branches are tried in order. A contact-only car with no phone falls through to the
        // booking or sign-in branches. ACTION_DIAL only opens the dialer with the number filled
        // in, so no call permission is needed.
        val (label, action) = when {
            d.contactOnly && phone != null ->
                L("Call owner") to { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
            // Instant-book and request cars differ only in the label; both open the book route
            // with this car's id.
            state.auth.isLoggedIn ->
                LT(if (d.instantBook) "app.car.bookNow" else "app.car.request") to { nav.navigate("book/${d.id}") }
            else -> LT("app.car.signInToBook") to { nav.navigate("auth") }
        }
        // Aligned to the bottom of the outer Box, so the bar stays fixed while the list scrolls
        // under it.
        Box(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(c.card).padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // The lambda chosen in the when above is the whole click handler.
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(c.brand).clickable(onClick = action).padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = c.onBrand, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Spec tiles, three a row; the optional specs show only when the car has them. */
@Composable
private fun CarSpecs(c: Palette, d: CarDetail) {
    // Matching is case-insensitive, so "automatic" or "Automatic" gets the same label. Any other
    // value is shown exactly as received.
    val transmission = when (d.transmission.uppercase()) {
        "AUTOMATIC" -> LT("app.spec.auto")
        "MANUAL" -> LT("app.spec.manual")
        else -> d.transmission
    }
    // The fuel code is upper-cased before saleFuelLabel sees it, as with transmission.
    val fuel = saleFuelLabel(d.fuelType.uppercase())
    // The first three specs are always present. Each optional spec becomes a pair only when its
    // value is non-null, and listOfNotNull drops the rest, so a car shows 3 to 8 tiles.
    val specs = listOfNotNull(
        LT("app.spec.seats") to d.seats.toString(),
        LT("app.spec.transmission") to transmission,
        LT("app.spec.fuel") to fuel,
        d.horsepower?.let { LT("app.spec.power") to "$it hp" },
        d.topSpeedKph?.let { LT("app.spec.topSpeed") to "$it km/h" },
        d.cylinders?.let { LT("app.spec.cylinders") to "$it" },
        d.doors?.let { LT("app.spec.doors") to "$it" },
        d.color?.let { LT("app.spec.color") to it },
    )
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Specs are split into rows of at most three. For example, 5 specs give one row of 3 and
        // one row of 2.
        specs.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (label, value) ->
                    Column(Modifier.weight(1f).cardStyle(12).padding(10.dp)) {
                        Text(label, color = c.muted, fontSize = 11.sp)
                        Text(value, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Pads a short last row with weighted spacers. A row of 2 gets 1 spacer, so its
                // tiles keep a third of the width instead of stretching.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Draws the title above whatever content the caller passes, inside the same 20dp side padding the
 * other blocks use.
 */
@Composable
private fun CarSection(c: Palette, title: String, content: @Composable () -> Unit) {
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        content()
    }
}
