/*
 * Builds the Home screen. HomeScreen requests cars, popular cars and slides in one LaunchedEffect
 * and fills a LazyColumn with a greeting, an optional slide carousel, the construction card, an
 * optional sale card, the popular section, a header, and then either one row per car or a single
 * empty block. HomeScreenItemContent draws that empty block. It shares the loadFailed and
 * retryTick state holders with HomeScreen, so its Retry button writes the effect's key and starts
 * a new load. HomeEntryCard draws the clickable section cards.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The block shown when the car list is empty. It shows an error with a Retry button if the last
 * cars request failed, and a plain no-cars text otherwise. Both state holders belong to HomeScreen
 * and are passed in, so a write here drives HomeScreen's effect.
 */
private class HomeScreenItemContent(
    private val palette: Palette,
    private val loadFailed: MutableState<Boolean>,
    private val retryTick: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // True only after the cars request threw; a successful but empty response takes the else
        // branch.
        if (loadFailed.value) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = L("Couldn't load cars. Check your connection."),
                    color = palette.muted,
                )
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(palette.brand)
                        .clickable {
                            // Raising the counter, for example from 0 to 1, changes HomeScreen's
                            // LaunchedEffect key. That cancels any load still running and starts a
                            // new one. Because the value is then above 0, the brand config is
                            // refreshed as well.
                            retryTick.value = retryTick.value + 1
                        }
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    Text(
                        text = L("Retry"),
                        color = palette.onBrand,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            Text(
                text = LT("app.home.noCars"),
                modifier = Modifier.padding(horizontal = 20.dp),
                color = palette.muted,
            )
        }
    }
}

@Composable
fun HomeScreen(nav: NavController) {
    val c = RegaTheme.colors
    val state = LocalAppState.current
    val context = LocalContext.current
    // None of these use rememberSaveable, so all five start empty again whenever the screen
    // re-enters composition.
    val popular = remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    val cars = remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    val slides = remember { mutableStateOf<List<SlideItem>>(emptyList()) }
    val loadFailed = remember { mutableStateOf(false) }
    // Starts at 0, which marks the first load; each Retry adds one.
    val retryTick = remember { mutableStateOf(0) }
    // Keyed on retryTick, so Retry reloads everything and clears the failure first.
    LaunchedEffect(retryTick.value) {
        loadFailed.value = false
        // Only this request sets loadFailed. On failure, cars keeps its previous list.
        runCatching { Api.service.cars().data }
            .onSuccess { cars.value = it }
            .onFailure { loadFailed.value = true }
        // Popular cars and slides fall back to empty lists on failure, which hides their sections
        // instead of showing an error. The three requests run one after another in this coroutine.
        popular.value = runCatching { Api.service.popularCars().data }.getOrDefault(emptyList())
        slides.value = runCatching { Api.service.slides().data }.getOrDefault(emptyList())
        // The config (the "Cars for sale" card) loads at start; a retry loads it again.
        if (retryTick.value > 0) state.brand.refresh()
    }
    LazyColumn(
        Modifier.fillMaxSize().background(c.page),
        contentPadding = PaddingValues(top = 48.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            // A signed-in user with a name gets a personal greeting; otherwise the brand name is
            // shown.
            val name = state.auth.user?.name
            Text(
                if (name != null) LT("app.home.hello", mapOf("name" to name)) else state.brand.name,
                modifier = Modifier.padding(horizontal = 20.dp),
                color = c.ink, fontSize = 24.sp, fontWeight = FontWeight.Black,
            )
        }
        // The carousel item exists only once slides have loaded and the list is not empty.
        if (slides.value.isNotEmpty()) item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(horizontal = 20.dp)) {
                items(slides.value) { slide ->
                    // A slide opens its car, else its link; one with neither is only a picture.
                    Box(
                        Modifier.size(300.dp, 150.dp).clip(RoundedCornerShape(18.dp))
                            .clickable(enabled = slide.vehicleId != null || slide.linkUrl != null) {
                                // vehicleId wins when both are set. The else branch runs only when
                                // linkUrl is set, because the click is disabled otherwise.
                                // runCatching keeps a URL that no app can open from crashing the
                                // screen.
                                if (slide.vehicleId != null) nav.navigate("car/${slide.vehicleId}")
                                else runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(slide.linkUrl))) }
                            },
                    ) {
                        RemoteImage(slide.imageUrl, Modifier.fillMaxSize())
                        slide.title?.let {
                            // The optional title is drawn in white at the bottom-left, over the
                            // image.
                            Text(it, Modifier.align(Alignment.BottomStart).padding(14.dp), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        item {
            HomeEntryCard(c, LT("app.construction.kicker"), LT("app.construction.homeSub"), LT("app.construction.browse")) {
                nav.navigate("construction")
            }
        }
        // saleEnabled comes from the brand config, which the effect refreshes on every retry.
        if (state.brand.saleEnabled) item {
            HomeEntryCard(c, L("Cars for sale"), L("Buy a used car or sell yours"), LT("app.construction.browse")) {
                nav.navigate("sale")
            }
        }
        // The section gets the state holder itself, not a copy of the list.
        if (popular.value.isNotEmpty()) item { with(PopularCarsSection(c, nav, popular)) { Content() } }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(LT("app.home.availableCars"), Modifier.weight(1f), color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // "See all" goes through navigateToTab with the search tab, not through a plain
                // navigate call.
                Text(LT("app.home.seeAll"), Modifier.clickable { nav.navigateToTab("search") }, color = c.brand, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // An empty list covers a load that is still running, a failed load and an empty response.
        // HomeScreenItemContent separates these only by loadFailed, so during the first load it
        // shows the no-cars text.
        if (cars.value.isEmpty()) {
            item { HomeScreenItemContent(c, loadFailed, retryTick)(this) }
        } else {
            // One lazy item per car. Each builds a HomeItemsContent over the current list and
            // passes its index.
            items(cars.value.size) { HomeItemsContent(cars.value, nav)(this, it) }
        }
    }
}

/** An entry card of Home: kicker, subtitle and a pill button, all opening one section. */
@Composable
private fun HomeEntryCard(palette: Palette, title: String, subtitle: String, action: String, onClick: () -> Unit) {
    // The first padding comes before cardStyle and clickable, so the 20dp side margin sits outside
    // the clickable card. The last 16dp padding is inside it.
    Column(
        Modifier.padding(horizontal = 20.dp).fillMaxWidth().cardStyle().clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = palette.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = palette.muted, fontSize = 13.sp)
        Text(
            action,
            Modifier.clip(RoundedCornerShape(999.dp)).background(palette.brand).padding(horizontal = 16.dp, vertical = 8.dp),
            color = palette.onBrand, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
    }
}
