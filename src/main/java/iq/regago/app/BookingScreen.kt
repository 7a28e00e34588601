/*
 * A booking form for one car. It loads the car's details by id, lets the user pick dates,
 * delivery, a driver and an insurance plan, rebuilds the price breakdown on every recomposition,
 * and posts the booking. A `when` chooses what to show: the load failure, a spinner while loading,
 * a confirmation once a BookingResponse is stored, or otherwise the form. The form derives from,
 * to and days from the typed date text; the same values feed both the displayed breakdown and the
 * request, which is refused locally when the dates are invalid. apiErrorText turns a failed
 * request into the server's message where one parses.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt

/** The server's error message where its body has one, else the generic text. */
internal fun apiErrorText(e: Throwable): String =
    (e as? HttpException)?.response()?.errorBody()?.string()
        ?.let { runCatching { Api.json.decodeFromString(ApiErrorBody.serializer(), it).message }.getOrNull() }
        ?: L("Something went wrong. Please try again.")

/**
 * Dates are held as editable text and parsed on every recomposition; result, once set, replaces
 * the form with the confirmation view.
 */
@Composable
fun BookingScreen(nav: NavController, id: String) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val scope = rememberCoroutineScope()
    var car by remember { mutableStateOf<CarDetail?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    // The defaults run from tomorrow to four days from today, so a freshly opened form prices
    // three days.
    var start by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var end by remember { mutableStateOf(LocalDate.now().plusDays(4).toString()) }
    var deliver by remember { mutableStateOf(false) }
    var address by remember { mutableStateOf("") }
    var insurancePlanId by remember { mutableStateOf<String?>(null) }
    var withDriver by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var result by remember { mutableStateOf<BookingResponse?>(null) }

    // Keyed on id, so a different car id reloads. Any failure leaves car null and sets loadFailed.
    LaunchedEffect(id) {
        car = runCatching { Api.service.car(id, app.locale.lang.code) }.getOrNull()
        loadFailed = car == null
    }

    // While loading, the title is built with an empty car title.
    ScreenScaffold(nav, LT("app.book.title", mapOf("car" to (car?.title ?: "")))) {
        // Copying the delegated state into locals lets the branches below smart-cast detail and
        // done to non-null.
        val detail = car
        val done = result
        when {
            loadFailed -> Text(LT("app.car.couldntLoad"), color = c.muted, modifier = Modifier.fillMaxWidth().padding(40.dp), textAlign = TextAlign.Center)
            detail == null -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            done != null -> {
                // Only the status "CONFIRMED" gets the check icon and the booked texts; any other
                // status is shown as a request awaiting review.
                val confirmed = done.status == "CONFIRMED"
                Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically)) {
                    Icon(if (confirmed) Icons.Filled.CheckCircle else Icons.Filled.Schedule, null, tint = c.brand, modifier = Modifier.size(56.dp))
                    Text(LT(if (confirmed) "app.book.confirmed" else "app.book.requestSent"), color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Black)
                    val dates = mapOf("start" to done.startDate, "end" to done.endDate)
                    Text(LT(if (confirmed) "app.book.tripBooked" else "app.book.reviewRequest", dates), color = c.muted, fontSize = 14.sp, textAlign = TextAlign.Center)
                    // The total shown is the server's totalAmount, not the sum computed on the
                    // form.
                    Text(Money.format(done.totalAmount, done.currency), color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Done leaves the booking flow for the Bookings tab, as the tab bar goes there. It goes
                    // back to Home first, so the booking screens are not saved as Home's tab state.
                    Text(LT("app.book.done"), color = c.onBrand, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.brand)
                            .clickable { nav.popBackStack("home", false); nav.navigateToTab("trips") }.padding(vertical = 15.dp))
                }
            }
            else -> {
                val cur = detail.currency
                // Text that does not parse as an ISO yyyy-MM-dd date gives null, which prices zero
                // days and blocks submission.
                val from = runCatching { LocalDate.parse(start.trim()) }.getOrNull()
                val to = runCatching { LocalDate.parse(end.trim()) }.getOrNull()
                // A same-day trip counts as one day; unreadable dates price nothing until fixed.
                val days = if (from != null && to != null && !to.isBefore(from)) ChronoUnit.DAYS.between(from, to).toInt().coerceAtLeast(1) else 0
                // A driver is offered only when both the car and the brand allow it.
                val driverOffered = detail.driverAvailable && BrandState.currentDriverEnabled
                // The car's own driver price is used when it has one; otherwise the brand's
                // current driver price applies.
                val driverDaily = detail.driverDailyPrice?.let { Money.amount(it) } ?: BrandState.currentDriverPrice
                // Null when no plan is chosen or the chosen id is not among this car's plans.
                val plan = detail.insurancePlans.orEmpty().firstOrNull { it.id == insurancePlanId }
                val price = Money.amount(detail.dailyPrice) * days
                // commissionRate is a fraction of the rental price (0.1 is 10%).
                val serviceFee = (price * (detail.commissionRate ?: 0.0)).roundToInt()
                val deliveryFee = if (deliver) Money.amount(detail.deliveryFee) else 0
                val insurance = (plan?.dailyRateInt ?: 0) * days
                // A driver switched on earlier is not charged unless one is currently offered.
                val driver = if (withDriver && driverOffered) driverDaily * days else 0
                // Example: a daily 50000 over 3 days is 150000, plus a 15000 fee, 10000 delivery
                // and 15000 of insurance at 5000 a day, for a total of 190000. The deposit is not
                // part of this sum.
                val total = price + serviceFee + deliveryFee + insurance + driver

                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Column(Modifier.fillMaxWidth().cardStyle().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(LT("app.book.tripDates"), color = c.ink, fontWeight = FontWeight.Bold)
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Both fields take free text; the yyyy-MM-dd placeholder shows the
                            // format that LocalDate.parse expects.
                            OutlinedTextField(value = start, onValueChange = { start = it }, label = { Text(LT("app.book.start")) }, placeholder = { Text("yyyy-MM-dd") }, singleLine = true, modifier = Modifier.weight(1f))
                            OutlinedTextField(value = end, onValueChange = { end = it }, label = { Text(LT("app.book.end")) }, placeholder = { Text("yyyy-MM-dd") }, singleLine = true, modifier = Modifier.weight(1f))
                        }
                    }

                    Column(Modifier.fillMaxWidth().cardStyle().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(LT("app.book.deliver"), color = c.ink, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            Switch(checked = deliver, onCheckedChange = { deliver = it })
                        }
                        // The address stays in state when delivery is switched off, but the
                        // request then sends null.
                        if (deliver) OutlinedTextField(value = address, onValueChange = { address = it }, label = { Text(L("Address")) }, placeholder = { Text(L("Street, area, city or landmark")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        if (driverOffered) Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(L("With a driver"), color = c.ink, fontWeight = FontWeight.SemiBold)
                                Text("${Money.format(driverDaily.toString(), cur)} / ${L("day")}", color = c.muted, fontSize = 12.sp)
                            }
                            Switch(checked = withDriver, onCheckedChange = { withDriver = it })
                        }
                    }

                    Column(Modifier.fillMaxWidth().cardStyle().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(LT("app.book.insurance"), color = c.ink, fontWeight = FontWeight.Bold)
                        // The first option carries a null id, so choosing it clears
                        // insurancePlanId. The third slot of each Triple is null.
                        val options = listOf(Triple<String, String?, Any?>(LT("app.book.noInsurance"), null, null)) +
                            detail.insurancePlans.orEmpty().map { Triple<String, String?, Any?>(it.name, it.id, null) }
                        ChipSelector(options, insurancePlanId) { insurancePlanId = it }
                        plan?.let { Text("${LT("app.book.cover")}: ${it.name} · ${Money.format(it.dailyRate, cur)} / ${L("day")}", color = c.muted, fontSize = 12.sp) }
                    }

                    Column(Modifier.fillMaxWidth().cardStyle().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The optional rows below appear under the same conditions that add their
                        // amounts to total, so the rows agree with the total.
                        BreakdownRow("${LT("app.book.price")} · ${Money.format(detail.dailyPrice, cur)} × $days", Money.format(price.toString(), cur))
                        BreakdownRow(LT("app.book.serviceFee"), Money.format(serviceFee.toString(), cur))
                        if (deliver) BreakdownRow(LT("app.book.delivery"), Money.format(deliveryFee.toString(), cur))
                        if (plan != null) BreakdownRow(LT("app.book.insurance"), Money.format(insurance.toString(), cur))
                        if (withDriver && driverOffered) BreakdownRow(L("Driver"), Money.format(driver.toString(), cur))
                        // The deposit is shown from the car's own amount and is kept out of the
                        // total.
                        BreakdownRow(LT("app.book.deposit"), Money.format(detail.depositAmount, cur))
                        BreakdownRow(LT("app.book.total"), Money.format(total.toString(), cur), bold = true)
                    }

                    error?.let { Text(it, color = c.red, fontSize = 13.sp) }

                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(LT("app.book.cancel"), color = c.muted, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(c.elevated).clickable(enabled = !busy) { nav.popBackStack() }.padding(vertical = 15.dp))
                        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                            // The label depends on detail.instantBook; which screen follows is
                            // decided by the status the server returns.
                            Text(LT(if (detail.instantBook) "app.book.confirm" else "app.book.send"), color = c.onBrand, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(c.brand)
                                    .clickable(enabled = !busy) {
                                        // An unreadable date or an end before the start never reaches the server.
                                        if (from == null || to == null || to.isBefore(from)) { error = L("Choose valid dates: the end can't be before the start."); return@clickable }
                                        // busy disables both buttons until the request ends, and
                                        // the old error is cleared.
                                        busy = true; error = null
                                        scope.launch {
                                            runCatching {
                                                // The driver flag is sent only if a driver is
                                                // offered, and the address only when delivery is on
                                                // and the address is non-blank.
                                                Api.service.createBooking(BookingReq(
                                                    detail.id, from.toString(), to.toString(),
                                                    deliveryRequested = deliver,
                                                    deliveryAddress = address.trim().takeIf { deliver && it.isNotEmpty() },
                                                    insurancePlanId = insurancePlanId,
                                                    withDriver = withDriver && driverOffered,
                                                ))
                                            }.onSuccess { result = it }
                                                .onFailure { error = if ((it as? HttpException)?.code() == 401) LT("app.book.signInAgain") else apiErrorText(it) }
                                            // Reached after either outcome. A 401 shows the
                                            // sign-in-again text, and any other failure shows
                                            // apiErrorText.
                                            busy = false
                                        }
                                    }.padding(vertical = 15.dp))
                            // The spinner is drawn over the centre of the button while the request
                            // runs.
                            if (busy) CircularProgressIndicator(strokeWidth = 2.dp, color = c.onBrand, modifier = Modifier.height(20.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * bold styles the total row: ink label, larger black-weight value.
 */
@Composable
private fun BreakdownRow(label: String, value: String, bold: Boolean = false) {
    val c = RegaTheme.colors
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = if (bold) c.ink else c.muted, fontSize = 14.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.weight(1f))
        Text(value, color = c.ink, fontSize = if (bold) 16.sp else 14.sp, fontWeight = if (bold) FontWeight.Black else FontWeight.SemiBold)
    }
}
