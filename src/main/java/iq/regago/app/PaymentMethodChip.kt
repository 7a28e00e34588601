/*
 * Draws one payment method from a fixed list as a pill-shaped chip, chosen by index so a lazy list
 * can call it once per item.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PaymentMethodChip(
    private val items: List<PaymentMethodInfo>,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this lookup throws.
        val method = items[index]
        // A 999.dp corner radius is more than half the chip's height, so both ends come out fully
        // round.
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(palette.brand.copy(alpha = .12f))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // If the label is empty or only whitespace, the key is shown instead, so the chip
            // never shows blank text.
            Text(method.label.ifBlank { method.key }, color = palette.brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
