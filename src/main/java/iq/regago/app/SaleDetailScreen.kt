/*
 * Shows one sale ad, fetched by id in the current language, as a spinner, a failure message, or
 * the full ad. SaleDetailScreen holds the fetched detail and a failed flag, and one LaunchedEffect
 * fills one or the other. Once the ad is loaded, the page stacks a photo row and a headline with
 * price and tags. Below them come cards built by SaleDetailSection, whose lines are SaleSpecRow
 * label/value pairs. The seller card ends with a button that opens the dialer.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Verified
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** A sale ad: photos, price, details, features, damage, and the seller with a call action. */
@Composable
fun SaleDetailScreen(nav: NavController, id: String) {
    val p = RegaTheme.colors
    val app = LocalAppState.current
    val context = LocalContext.current
    var detail by remember { mutableStateOf<SaleDetail?>(null) }
    var failed by remember { mutableStateOf(false) }
    // The effect is keyed on id, so recompositions don't refetch. The language code is read when
    // the effect starts, so a later locale change alone does not reload the ad. A new id doesn't
    // clear detail or failed, because both are remembered without keys.
    LaunchedEffect(id) {
        runCatching { Api.service.saleCar(id, app.locale.lang.code) }
            .onSuccess { detail = it }
            .onFailure { failed = true }
    }
    // The bar title stays empty until the detail arrives.
    ScreenScaffold(nav, detail?.title.orEmpty()) {
        val d = detail
        // Failed is only ever set to true, so the spinner shows until the request either succeeds
        // or fails.
        if (d == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (failed) Text(LT("app.car.couldntLoad"), color = p.muted, fontSize = 14.sp)
                else CircularProgressIndicator()
            }
        } else Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The gallery falls back to the cover photo (or the placeholder) when the ad has no photo list.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                items(d.photos.ifEmpty { listOf(d.photoUrl) }) { url ->
                    RemoteImage(url, Modifier.width(320.dp).height(210.dp).clip(RoundedCornerShape(18.dp)))
                }
            }
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(d.title, color = p.ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
                // The city code is turned into a label key, e.g. "ERBIL" becomes app.city.ERBIL.
                Text("${d.make} ${d.model} · ${LT("app.city.${d.city}")}", color = p.muted, fontSize = 14.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(Money.format(d.salePrice, d.currency), color = p.brand, fontSize = 24.sp, fontWeight = FontWeight.Black)
                    // Exactly one of the two price-type tags always shows. A red Sold tag is added
                    // beside it when the ad is sold.
                    SaleTag(if (d.saleNegotiable) L("Negotiable") else L("Fixed price"), p.brand)
                    if (d.isSold) SaleTag(L("Sold"), p.red)
                }
                if (d.isSold && d.soldAt != null) {
                    // take(10) keeps the first ten characters, which for an ISO-8601 timestamp is
                    // the yyyy-MM-dd date part.
                    Text(L("Sold on {date}").replace("{date}", d.soldAt.take(10)), color = p.red, fontSize = 13.sp)
                }
            }
            SaleDetailSection(LT("app.list.details")) {
                SaleSpecRow(LT("app.list.year"), d.year.toString())
                SaleSpecRow(LT("app.list.mileage"), Money.grouped(d.mileageKm))
                // Any value other than "MANUAL", including an unknown or empty one, is shown as
                // automatic.
                SaleSpecRow(LT("app.spec.transmission"), if (d.transmission == "MANUAL") LT("app.spec.manual") else LT("app.spec.auto"))
                SaleSpecRow(LT("app.spec.fuel"), saleFuelLabel(d.fuelType))
                SaleSpecRow(LT("app.list.category"), saleCategoryLabel(d.category))
                SaleSpecRow(LT("app.spec.seats"), d.seats.toString())
                // Optional rows: doors appear only when set, and colour only when set and not
                // blank.
                d.doors?.let { SaleSpecRow(LT("app.spec.doors"), it.toString()) }
                d.color?.takeIf { it.isNotBlank() }?.let { SaleSpecRow(LT("app.spec.color"), it) }
            }
            if (!d.description.isNullOrBlank()) {
                SaleDetailSection(LT("app.car.about")) {
                    Text(d.description, color = p.ink, fontSize = 14.sp, lineHeight = 20.sp)
                }
            }
            if (d.featureLabels.isNotEmpty()) {
                SaleDetailSection(LT("app.features")) {
                    d.featureLabels.forEach { Text("• ${it.label}", color = p.ink, fontSize = 14.sp) }
                }
            }
            // The health card is always shown. An empty or null damage list shows the clean text;
            // otherwise each entry becomes a row with underscores turned into spaces, e.g.
            // "front_bumper" becomes "front bumper".
            SaleDetailSection(LT("app.car.health")) {
                val damage = d.damageMap.orEmpty()
                if (damage.isEmpty()) Text(LT("app.car.healthClean"), color = p.muted, fontSize = 14.sp)
                damage.forEach { SaleSpecRow(it.part.replace('_', ' '), it.kind.replace('_', ' ')) }
            }
            SaleDetailSection(L("Seller")) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A blank seller name falls back to the generic member label.
                    Text(d.seller.name.ifBlank { LT("app.car.member") }, color = p.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    if (d.seller.verified) {
                        Icon(Icons.Filled.Verified, null, Modifier.size(16.dp), tint = p.brand)
                        Text(L("Verified seller"), color = p.brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // The dialer opens with the number filled in; nothing is dialled without the user.
                if (d.sellerPhone.isNotBlank()) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(p.brand)
                            .clickable { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${d.sellerPhone}"))) }
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Call, null, Modifier.size(18.dp), tint = p.onBrand)
                        Spacer(Modifier.width(8.dp))
                        Text(L("Call seller"), color = p.onBrand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** A titled card of the ad page. */
@Composable
private fun SaleDetailSection(title: String, content: @Composable () -> Unit) {
    // Padding before cardStyle insets the card 16 dp from the screen edges. The 14 dp padding
    // after it sits inside the card, around the title and the caller's content.
    val p = RegaTheme.colors
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).cardStyle().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = p.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * One spec line: a muted label on the left and its value on the right.
 */
@Composable
private fun SaleSpecRow(label: String, value: String) {
    val p = RegaTheme.colors
    // The label has weight 1f, so it takes all leftover width and pushes the value, sized to its
    // own text, to the right edge.
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = p.muted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = p.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
