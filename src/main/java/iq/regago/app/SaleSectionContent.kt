/*
 * Renders the pricing part of the sale form inside a column: the listing fee, an optional
 * promotion-package picker, and the total with a note on what follows submission. The class takes
 * its inputs as constructor values and is drawn by invoking it within a ColumnScope. The only
 * state it writes is packageId, which the package cards set when tapped. Fee and total arrive
 * already computed, so changing packageId does not change the total shown by this instance.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SaleSectionContent(
    private val meta: SaleMeta,
    private val palette: Palette,
    private val total: Int,
    private val fee: Int,
    private val packageId: MutableState<String?>,
) {
    /**
     * Declared as a ColumnScope extension operator, so a caller inside a Column can draw the
     * section by invoking the instance directly.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Listing fee row.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                L("Listing fee"),
                color = palette.muted,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f),
            )
            // The free test uses fee, but a paid amount is formatted from meta.listingFee. For
            // example, a fee of 0 shows "Free" in green whatever listingFee holds.
            Text(
                if (fee <= 0) L("Free") else Money.format(meta.listingFee, meta.currency),
                color = if (fee <= 0) Color(0xFF2E9E4F) else palette.ink,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
            )
        }

        if (meta.packages.isNotEmpty()) {
            Text(
                L("Promotion package"),
                color = palette.ink,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
            )
            Text(
                L("Choose how far your ad travels — we post it for you."),
                color = palette.muted,
                fontSize = 12.sp,
            )
            // "None" option + each package rendered inline.
            val selectNone = remember { { packageId.value = null } }
            SalePackageCard(
                L("No promotion"),
                null,
                null,
                meta.currency,
                emptyList(),
                packageId.value == null,
                selectNone,
            )
            meta.packages.forEach { p ->
                val on = packageId.value == p.id
                // The key p makes a fresh setter only when the package object changes. A card is
                // on when its id equals packageId.
                val select = remember(p) { { packageId.value = p.id } }
                SalePackageCard(p.name, p.desc, p.price, p.currency, p.channels, on, select)
            }
        }

        // Total summary.
        Box(Modifier.fillMaxWidth().height(1.dp).background(palette.hairline))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                L("Total"),
                color = palette.ink,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            // A total of 0 or less shows "Free". Otherwise, for example, 5000 is passed as the
            // string "5000" to Money.format with the sale currency.
            Text(
                if (total <= 0) L("Free") else Money.format(total.toString(), meta.currency),
                color = palette.brand,
                fontWeight = FontWeight.Black,
                fontSize = 18.sp,
            )
        }
        // Chooses the paid-flow or free-flow note by the same total test as the amount above, so
        // the two always agree.
        Text(
            if (total > 0)
                L("Payment instructions are shown after you submit — your ad goes live after approval and payment confirmation.")
            else
                L("New ads are reviewed by an admin before going live."),
            color = palette.muted,
            fontSize = 12.sp,
            lineHeight = 17.sp,
        )
    }
}
