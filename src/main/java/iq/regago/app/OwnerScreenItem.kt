/*
 * Renders the host dashboard as one scrolling list that draws on shared remembered state.
 * OwnerScreen creates the state holders and fills them once through reload when it first composes.
 * It hands the same MutableState objects to the summary card class, the booking action handler and
 * the cash-out call, so a write by any of them recomposes every reader. The summary card reads
 * earnings to decide which cash-out panel to show. Booking rows offer actions that depend on
 * status, with one busy booking tracked by id. A tapped receipt goes with the detail state to a
 * click handler, and the receipt dialog shows while detail holds a receipt.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.layout.ContentScale
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds references to state holders rather than values, so reading .value inside Content
 * subscribes the card to changes, and its own writes reach OwnerScreen. OwnerScreen builds a new
 * instance each time that list item composes, and it keeps no state of its own.
 */
private class OwnerScreenItem(private val palette: Palette, private val scope: CoroutineScope, private val earningsState: MutableState<OwnerEarnings?>, private val cashingOutState: MutableState<Boolean>, private val receiptsState: MutableState<List<OwnerReceipt>?>, private val bookingsState: MutableState<List<OwnerBooking>?>, private val vehiclesState: MutableState<List<OwnerVehicle>?>, private val actionErrorState: MutableState<String?>) {
    /**
     * Every missing earnings field falls back to a zero string or 0, and the currency falls back
     * to IQD, so before the first load the card shows zeros instead of hiding.
     */
    @Composable fun Content(itemScope: LazyItemScope) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(palette.card).padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(LT("app.owner.confirmedEarnings"), color = palette.muted, fontSize = 13.sp)
            Text(Money.format(earningsState.value?.confirmed ?: "0", earningsState.value?.currency ?: "IQD"), color = palette.ink, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Upcoming goes through Money.amount and then Money.grouped with no currency,
                // while the other two stats are plain counts turned to text.
                MiniStat("Upcoming", Money.grouped(Money.amount(earningsState.value?.upcoming ?: "0")), Modifier.weight(1f))
                MiniStat(LT("app.owner.listings"), (earningsState.value?.activeListings ?: 0).toString(), Modifier.weight(1f))
                MiniStat("Pending", (earningsState.value?.pendingRequests ?: 0).toString(), Modifier.weight(1f))
            }
            // Parsed once here so the when below compares numbers; the panels still format the raw
            // strings from earnings for display.
            val availableAmount = Money.amount(earningsState.value?.available ?: "0")
            val requestedAmount = Money.amount(earningsState.value?.requested ?: "0")
            // Available beats requested: a panel for requests already made shows only while
            // nothing is left to cash out. With no else branch, no panel appears when both amounts
            // are zero or earnings are null. The tap sets cashingOutState to true before launching
            // cashOutOwner, so the panel is disabled from then on and a quick second tap cannot start
            // a second cash-out.
            when {
                // actionable → tinted panel that acts like a button
                availableAmount > 0 -> Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.brand)
                        .clickable(enabled = !cashingOutState.value, onClick = {
                            cashingOutState.value = true
                            scope.launch { cashOutOwner(earningsState, receiptsState, bookingsState, vehiclesState, cashingOutState, actionErrorState) }
                        }).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(L("Cash out"), Modifier.weight(1f), color = palette.onBrand, fontWeight = FontWeight.Bold)
                    Text(Money.format(earningsState.value?.available ?: "0", earningsState.value?.currency ?: "IQD"), color = palette.onBrand, fontWeight = FontWeight.Black)
                }
                // requested but not yet paid → informational
                requestedAmount > 0 -> Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.elevated).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(L("Cash-out requested — awaiting payment"), Modifier.weight(1f), color = palette.muted, fontSize = 12.sp)
                    Text(Money.format(earningsState.value?.requested ?: "0", earningsState.value?.currency ?: "IQD"), color = palette.ink, fontWeight = FontWeight.Bold)
                }
            }
            // Shown only once receipts have loaded with at least one entry; null (not loaded) and
            // an empty list both hide it.
            if (!receiptsState.value.isNullOrEmpty()) Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.elevated).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Receipt, null, tint = palette.brand, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(LT("app.receipt.myReceipts"), color = palette.ink, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                // The row exists only for a non-empty list, so this count is at least 1.
                Text(receiptsState.value.orEmpty().size.toString(), color = palette.ink, fontWeight = FontWeight.Bold)
            }
        }
    }

}

/** The host's dashboard: earnings and cash-out, tools, booking requests and trips, vehicles and payout receipts. */
@Composable
fun OwnerScreen(nav: NavController) {
    val c = RegaTheme.colors
    val scope = rememberCoroutineScope()
    // null = not loaded yet
    val earnings = remember { mutableStateOf<OwnerEarnings?>(null) }
    // Each list stays null until reload fills it, and the list builders below read null as empty
    // via orEmpty.
    val receipts = remember { mutableStateOf<List<OwnerReceipt>?>(null) }
    val bookings = remember { mutableStateOf<List<OwnerBooking>?>(null) }
    val vehicles = remember { mutableStateOf<List<OwnerVehicle>?>(null) }
    // Set to true by the summary card on tap, before its cash-out coroutine starts; cashOutOwner
    // also receives this holder.
    val cashingOut = remember { mutableStateOf(false) }
    // Id of the booking whose action is in flight, and the matching row swaps its buttons for a
    // spinner. It holds a single id, so at most one row shows as busy.
    val actionBusyId = remember { mutableStateOf<String?>(null) }
    // Text of the last failed action, shown in red above the booking rows while it is non-null.
    val actionError = remember { mutableStateOf<String?>(null) }
    // Receipt open in the dialog; null keeps the dialog closed.
    val detail = remember { mutableStateOf<OwnerReceipt?>(null) }
    // Keyed on Unit, so the load runs once when OwnerScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload(earnings, receipts, bookings, vehicles) }
    ScreenScaffold(nav, L("Host dashboard")) {
        LazyColumn(contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { OwnerScreenItem(c, scope, earnings, cashingOut, receipts, bookings, vehicles, actionError).Content(this) }
            item { OwnerToolRow(nav) }
            // Read while the list is built, so a new bookings value rebuilds these items.
            val bookingList = bookings.value.orEmpty()
            if (bookingList.isNotEmpty()) item { Text(L("Bookings"), color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            // Placed after the Bookings header and before the rows; it still shows when there are
            // no bookings and so no header.
            actionError.value?.let { e -> item { Text(e, color = c.red, fontSize = 13.sp) } }
            // Keyed by booking id so each row keeps its identity across reloads; duplicate ids
            // make LazyColumn throw. ownerActionClick returns a function that is called at once
            // with the trailing ().
            items(bookingList, key = { it.id }) { b ->
                OwnerBookingRow(b, actionBusyId.value == b.id) { action ->
                    ownerActionClick(b, scope, action, actionBusyId, actionError, earnings, receipts, bookings, vehicles)()
                }
            }
            item { OwnerListingsTitle(c) }
            val vehicleList = vehicles.value.orEmpty()
            // Vehicles are laid out by position with no key, unlike bookings and receipts.
            // OwnerScreenItemContent returns something invoked with the item scope and the index.
            items(vehicleList.size) { i -> OwnerScreenItemContent(vehicleList, c).invoke(this, i) }
            val receiptList = receipts.value.orEmpty()
            if (receiptList.isNotEmpty()) item { Text(LT("app.receipt.myReceipts"), color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            // ownerDetailClick gets the receipt and the detail holder and returns the click
            // handler for the row.
            items(receiptList, key = { it.id }) { r ->
                Row(
                    Modifier.fillMaxWidth().cardStyle().clickable(onClick = ownerDetailClick(r, detail)).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Receipt, null, tint = c.brand, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        Text(r.number, color = c.ink, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        // Keeps the first ten characters of createdAt; a shorter string is shown
                        // whole.
                        Text(r.createdAt.take(10), color = c.muted, fontSize = 12.sp)
                    }
                    Text(Money.format(r.amount, r.currency), color = c.ink, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
    // Drawn outside the scaffold whenever detail holds a receipt; dismissing sets detail to null,
    // which removes the dialog on the next recomposition.
    detail.value?.let { r -> OwnerReceiptDialog(r) { detail.value = null } }
}

/** One booking on the host's cars, with the moves its status allows: accept or decline a request, start or complete a trip. */
@Composable
private fun OwnerBookingRow(b: OwnerBooking, busy: Boolean, onAction: (String) -> Unit) {
    val c = RegaTheme.colors
    Column(Modifier.fillMaxWidth().cardStyle().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The photo is cropped to fill a fixed 64 by 48 box, so every row has the same height
            // whatever the image size.
            RemoteImage(b.photoUrl, Modifier.size(64.dp, 48.dp).clip(RoundedCornerShape(10.dp)), ContentScale.Crop)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(b.vehicleTitle, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(b.renterName, color = c.muted, fontSize = 12.sp, maxLines = 1)
                Text("${b.startDate} – ${b.endDate}", color = c.muted, fontSize = 12.sp)
                Text(Money.format(b.totalAmount, b.currency), color = c.brand, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // Underscores become spaces only for display, so A_B shows as A B; the when below
            // still matches the raw status.
            StatusChip(b.status.replace('_', ' '))
        }
        // Each pair is the action code sent to onAction plus its label, and the first pair is the
        // primary action. Any status other than these three gives an empty list, and the button
        // row is skipped.
        val actions = when (b.status) {
            "PENDING" -> listOf("accept" to LT("app.owner.accept"), "decline" to LT("app.owner.decline"))
            "CONFIRMED" -> listOf("start" to LT("app.owner.startTrip"))
            "ACTIVE" -> listOf("complete" to LT("app.owner.completeTrip"))
            else -> emptyList()
        }
        // The first action gets the brand fill and onBrand text, and any later ones get the
        // elevated fill, so Accept stands out and Decline does not.
        if (actions.isNotEmpty()) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // While busy, one spinner replaces all buttons, so no further action can be tapped
            // until actionBusyId moves off this booking.
            if (busy) CircularProgressIndicator(Modifier.size(22.dp), color = c.brand, strokeWidth = 2.dp)
            else actions.forEachIndexed { i, (action, label) ->
                Text(
                    label,
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                        .background(if (i == 0) c.brand else c.elevated)
                        .clickable { onAction(action) }.padding(vertical = 10.dp),
                    color = if (i == 0) c.onBrand else c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Read-only receipt detail; tapping outside the dialog and pressing Close both call onDismiss,
 * which the caller uses to clear its selection.
 */
@Composable
private fun OwnerReceiptDialog(r: OwnerReceipt, onDismiss: () -> Unit) {
    val c = RegaTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(L("Close"), color = c.brand) } },
        title = { Text(LT("app.receipt.title"), color = c.ink, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(r.number, color = c.ink, fontWeight = FontWeight.Bold)
                ReceiptLine(LT("app.receipt.issued"), r.createdAt.take(10))
                ReceiptLine(LT("app.receipt.method"), r.method)
                // The reference line is left out when the receipt has none.
                r.reference?.let { ReceiptLine(LT("app.receipt.reference"), it) }
                ReceiptLine(LT("app.receipt.payouts"), r.payoutCount.toString())
                // The extra gap sets the paid amount apart from the lines above it.
                Spacer(Modifier.height(4.dp))
                ReceiptLine(LT("app.receipt.amountPaid"), Money.format(r.amount, r.currency))
            }
        },
        containerColor = c.card,
    )
}

/**
 * The label takes all remaining width, which pushes the value to the end of the row.
 */
@Composable
private fun ReceiptLine(label: String, value: String) {
    val c = RegaTheme.colors
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = c.muted, fontSize = 13.sp)
        Text(value, color = c.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
