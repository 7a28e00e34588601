/*
 * Builds the sell-a-car flow as one screen with three states. Every form value lives in a
 * remembered state that the section helpers read and write. Sale metadata is fetched once in the
 * current language; without it the fee and package section is left out. Submit launches
 * submitSaleCreate with all the holders, including result, error, busy and photoWarn. Once result
 * is non-null the form is swapped for SaleCreateResult. The photo list is fed by a camera launcher
 * and a multi-picker, both capped at ten.
 */
package iq.regago.app

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch

/** Posting a car for sale: photos, details, amenities, price, promotion package, then the order. */
@Composable
fun CreateSaleScreen(nav: NavController) {
    val p = RegaTheme.colors
    val app = LocalAppState.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val make = remember { mutableStateOf("") }
    val model = remember { mutableStateOf("") }
    val yearStr = remember { mutableStateOf("") }
    val mileageStr = remember { mutableStateOf("") }
    val seatsStr = remember { mutableStateOf("") }
    val doorsStr = remember { mutableStateOf("") }
    val colorStr = remember { mutableStateOf("") }
    // Fuel, transmission, category and city start on fixed upper-case codes, so the form always
    // has a selection for them.
    val fuel = remember { mutableStateOf("PETROL") }
    val trans = remember { mutableStateOf("AUTOMATIC") }
    val category = remember { mutableStateOf("SEDAN") }
    val city = remember { mutableStateOf("ERBIL") }
    val desc = remember { mutableStateOf("") }
    // A set, so toggling the same amenity twice cannot add it twice.
    val features = remember { mutableStateOf<Set<String>>(emptySet()) }
    val salePrice = remember { mutableStateOf("") }
    val currency = remember { mutableStateOf("IQD") }
    val negotiable = remember { mutableStateOf(false) }
    // Null means no promotion package; the total below then adds nothing for a package.
    val packageId = remember { mutableStateOf<String?>(null) }
    val photos = remember { mutableStateOf<List<Uri>>(emptyList()) }
    // TakePicture reports only success or failure, so the camera callback reads the target URI
    // from this holder.
    val captureUri = remember { mutableStateOf<Uri?>(null) }
    val photoWarn = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<SaleCreateResponse?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    var meta by remember { mutableStateOf<SaleMeta?>(null) }
    // Both sources stop at 10 photos; picked ones past the 10th are dropped.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = captureUri.value
        // The photo is added only when the capture succeeded and a URI was set.
        if (ok && uri != null) photos.value = (photos.value + uri).take(10)
    }
    // For example, with 9 photos already chosen and 3 picked, 10 are kept and the last 2 picked
    // are dropped. An empty pick leaves the list unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        photos.value = (photos.value + uris).take(10)
    }
    // Without the meta (e.g. offline) the form still shows, only the fee and packages are left out.
    LaunchedEffect(Unit) { meta = runCatching { Api.service.saleMeta(app.locale.lang.code) }.getOrNull() }
    ScreenScaffold(nav, L("Sell your car")) {
        val m = meta
        val res = result.value
        // The result check comes first, so after a submit the result view shows whatever the meta
        // says.
        if (res != null) {
            SaleCreateResult(nav, res, m, photoWarn.value)
        } else if (m != null && !m.enabled) {
            Text(
                L("Posting new cars for sale is temporarily closed. Browsing existing ads still works — please check back soon."),
                color = p.muted,
                fontSize = 14.sp,
                modifier = Modifier.padding(24.dp),
            )
        } else Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SaleFormHeading(LT("app.list.photos"))
            // The photo section gets the photo list, the capture URI holder and both launchers.
            with(PhotoSectionContent(p, photos, context, camera, picker, captureUri)) { Content() }
            SaleFormHeading(LT("app.list.details"))
            with(
                SaleFieldsColumn(
                    p, title, make, model, yearStr, mileageStr, seatsStr, doorsStr, colorStr,
                    fuel, trans, category, city, desc,
                )
            ) { Content() }
            SaleFormHeading(LT("app.features"))
            SaleFeaturesContent(features, p)
            SalePriceContent(salePrice, currency, p, negotiable)
            if (m != null) {
                // The package price is found by the chosen id. With no package chosen, or an id
                // not in the list, the lookup is null and that null goes to Money.amount. For
                // example, a fee of 5000 plus a package of 10000 gives a total of 15000.
                val fee = Money.amount(m.listingFee)
                val total = fee + Money.amount(m.packages.firstOrNull { it.id == packageId.value }?.price)
                with(SaleSectionContent(m, p, total, fee, packageId)) { invoke() }
            }
            error.value?.let { Text(it, color = p.red, fontSize = 13.sp) }
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(p.brand)
                    .clickable(enabled = !busy.value) {
                        // The same pattern as the listing screen applies: busy goes up and the
                        // error clears before the launch, and the disabled clickable blocks repeat
                        // taps.
                        busy.value = true
                        error.value = null
                        scope.launch {
                            // The field holders go in, not their values, along with context for
                            // reading the photo URIs. photoWarn, busy, result and error are the
                            // holders the outcome is written back to.
                            submitSaleCreate(
                                title, make, model, yearStr, mileageStr, seatsStr, fuel, trans, city, category,
                                desc, features, colorStr, doorsStr, salePrice, currency, negotiable, packageId,
                                photos, context, photoWarn, busy, result, error,
                            )
                        }
                    }
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the label while busy is true.
                if (busy.value) CircularProgressIndicator(Modifier.size(20.dp), color = p.onBrand, strokeWidth = 2.dp)
                else Text(L("Submit ad"), color = p.onBrand, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun SaleFormHeading(text: String) {
    Text(text, color = RegaTheme.colors.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/** After submitting: the order total, the ad's status, how to pay, the review note and any photo warning. */
@Composable
private fun SaleCreateResult(nav: NavController, res: SaleCreateResponse, meta: SaleMeta?, photoWarn: Boolean) {
    val p = RegaTheme.colors
    val order = res.order
    // The total is read once and drives both the Free label and whether payment methods are shown.
    val total = Money.amount(order?.total)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(L("Your ad was submitted"), color = p.ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
        Column(Modifier.fillMaxWidth().cardStyle().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The total row appears only when the response includes an order.
            if (order != null) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(L("Total"), color = p.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text(
                        if (total <= 0) L("Free") else Money.format(order.total, order.currency),
                        color = p.brand,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
            Row(Modifier.fillMaxWidth()) {
                Text(L("Status"), color = p.muted, fontSize = 14.sp, modifier = Modifier.weight(1f))
                // Underscores in the status code become spaces, so "PENDING_REVIEW" reads "PENDING
                // REVIEW".
                Text(res.status.replace('_', ' '), color = p.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // Payment methods appear only for a positive total and loaded meta. A free order or
        // missing meta skips the whole block.
        if (total > 0 && meta != null) {
            Text(L("Payment methods"), color = p.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (meta.paymentMethods.isEmpty()) {
                Text(L("No payment methods available yet."), color = p.muted, fontSize = 13.sp)
            } else {
                // The chip composable is built once from the full list and invoked per index with
                // the LazyRow item scope.
                val chip = PaymentMethodChip(meta.paymentMethods, p)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(meta.paymentMethods.size) { chip(this, it) }
                }
            }
        }
        Text(L("New ads are reviewed by an admin before going live."), color = p.muted, fontSize = 13.sp)
        if (photoWarn) {
            Text(L("Some photos could not be uploaded."), color = p.red, fontSize = 13.sp)
        }
        // Done pops this screen off the navigation stack.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(p.brand)
                .clickable { nav.popBackStack() }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(L("Done"), color = p.onBrand, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}
