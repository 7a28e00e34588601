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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OwnerScreenItem(private val palette: Palette, private val scope: CoroutineScope, private val earningsState: MutableState<OwnerEarnings?>, private val cashingOutState: MutableState<Boolean>, private val receiptsState: MutableState<List<OwnerReceipt>>, private val bookingsState: MutableState<List<OwnerBooking>>, private val vehiclesState: MutableState<List<OwnerVehicle>>) {
    @Composable private fun Content(itemScope: LazyItemScope) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(palette.card).padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(LT("app.owner.confirmedEarnings"), color = palette.muted, fontSize = 13.sp)
            // When earnings have not loaded yet (null), this shows "0" in IQD rather than leaving
            // a blank.
            Text(Money.format(earningsState.value?.confirmed ?: "0", earningsState.value?.currency ?: "IQD"), color = palette.ink, fontSize = 28.sp, fontWeight = FontWeight.Black)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Upcoming shows a grouped number without a currency, unlike the headline total.
                MiniStat("Upcoming", Money.grouped(Money.amount(earningsState.value?.upcoming ?: "0")), Modifier.weight(1f))
                MiniStat(LT("app.owner.listings"), (earningsState.value?.activeListings ?: 0).toString(), Modifier.weight(1f))
                MiniStat("Pending", (earningsState.value?.pendingRequests ?: 0).toString(), Modifier.weight(1f))
            }
            // Money.amount converts the string amount so it can be compared with zero. A null
            // value counts as "0", so that branch does not show.
            val availableAmount = Money.amount(earningsState.value?.available ?: "0")
            val requestedAmount = Money.amount(earningsState.value?.requested ?: "0")
            // Available beats requested: a panel for requests already made shows only while
            // nothing is left to cash out. With no else branch, no panel appears when both amounts
            // are zero or earnings are null. The tap sets cashingOutState to true before launching
            // onCashOut, so the panel is disabled from then on and a quick second tap cannot start
            // a second cash-out.
            when {
                // actionable → tinted panel that acts like a button
                availableAmount > 0 -> Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.brand)
                        .clickable(enabled = !cashingOutState.value, onClick = {
                            cashingOutState.value = true
                            scope.launch { onCashOut(earningsState, receiptsState, bookingsState, vehiclesState, cashingOutState) }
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
            // The receipts row shows only when there is at least one receipt, with the receipt
            // count at the end.
            if (receiptsState.value.isNotEmpty()) Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.elevated).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the icon as decorative, because the text beside
                // it already names the row.
                Icon(Icons.Filled.Receipt, null, tint = palette.brand, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(LT("app.receipt.myReceipts"), color = palette.ink, fontWeight = FontWeight.SemiBold)
                // The weighted spacer pushes the count to the end of the row.
                Spacer(Modifier.weight(1f))
                Text(receiptsState.value.size.toString(), color = palette.ink, fontWeight = FontWeight.Bold)
            }
        }
    }

}
