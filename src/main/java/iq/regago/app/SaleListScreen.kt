/*
 * Lists sale ads with a text search and a city filter, followed by a strip of rental cars. The ads
 * effect is keyed on the query and the city, so it refetches whenever either one changes. The
 * rental strip loads once while the screen stays composed. The query and city states are passed to
 * the header items as MutableState objects, so any write to them there restarts the ads request. A
 * failed request shows as an empty list.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** Cars for sale: search, city filter, the ads, and the "Cars for rent" strip. */
@Composable
fun SaleListScreen(nav: NavController) {
    val p = RegaTheme.colors
    val app = LocalAppState.current
    val query = remember { mutableStateOf("") }
    val cityQuery = remember { mutableStateOf("") }
    val items = remember { mutableStateOf<List<SaleListItem>>(emptyList()) }
    val rentStrip = remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    // Reloads on every change of the text or the city; "" means no filter.
    LaunchedEffect(query.value, cityQuery.value) {
        // On failure, any earlier results are replaced with an empty list.
        items.value = runCatching {
            // Only an empty string is dropped. A query made only of spaces is sent as it is.
            Api.service.saleCars(city = cityQuery.value.ifEmpty { null }, q = query.value.ifEmpty { null }).data
        }.getOrDefault(emptyList())
    }
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once per entry into the screen, using the language code
        // current at that moment.
        rentStrip.value = runCatching { Api.service.crossPromo(app.locale.lang.code).rentStrip }.getOrDefault(emptyList())
    }
    // The action goes to the createSale route when signed in, and otherwise to auth.
    ScreenScaffold(nav, L("Cars for sale"), actions = {
        Text(
            L("Sell your car"),
            color = p.onBrand,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(p.brand)
                .clickable { nav.navigate(if (app.auth.isLoggedIn) "createSale" else "auth") }
                .padding(horizontal = 14.dp, vertical = 9.dp),
        )
    }) {
        LazyColumn(contentPadding = PaddingValues(bottom = 120.dp)) {
            item { SaleListSearchField(p, query) }
            item { SaleListCityFilter(cityQuery) }
            item { SaleListCountLabel(p, items) }
            // Rows are keyed by ad id so they keep their state across reloads. LazyColumn throws
            // on duplicate keys, so ids must be unique within one list.
            items(items.value, key = { it.id }) { car ->
                SaleAdCard(car) { nav.navigate("sale/${car.id}") }
            }
            // The value RentStripItem returns is invoked with this item's scope to emit the strip.
            item { RentStripItem(p, nav, rentStrip)(this) }
        }
    }
}

/** One sale ad: cover photo, title, year · mileage · city, price and its tags. */
@Composable
private fun SaleAdCard(car: SaleListItem, onClick: () -> Unit) {
    // Outer padding comes before cardStyle and clickable, so the 16/7 dp gap around each card does
    // not react to taps.
    val p = RegaTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 7.dp)
            .cardStyle()
            .clickable(onClick = onClick)
    ) {
        RemoteImage(car.photoUrl, Modifier.fillMaxWidth().height(170.dp))
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(car.title, color = p.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                "${car.year} · ${Money.grouped(car.mileageKm)} km · ${LT("app.city.${car.city}")}",
                color = p.muted,
                fontSize = 13.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(Money.format(car.salePrice, car.currency), color = p.brand, fontSize = 17.sp, fontWeight = FontWeight.Black)
                // Only negotiable and sold ads get a tag here; a fixed price shows none.
                if (car.saleNegotiable) SaleTag(L("Negotiable"), p.brand)
                if (car.isSold) SaleTag(L("Sold"), p.red)
            }
        }
    }
}

/**
 * A small pill tag. Its fill is the same colour at 12% alpha, so any colour passed gets a matching
 * pale background.
 */
@Composable
internal fun SaleTag(text: String, color: Color) {
    Text(
        text,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}
