/*
 * Draws one selectable text chip. The selected flag switches the text colour, the font weight and
 * the pill's fill together, and the whole pill takes the click.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A pill chip of the sale screens, filled with the brand colour when selected. */
@Composable
internal fun SaleChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val c = RegaTheme.colors
    // Clip comes before background and clickable, so the fill and the touch ripple both take the
    // pill shape. Padding comes last, so the padded area is clickable too. A 999 dp corner is
    // larger than half the chip's height, which gives fully round ends.
    Text(
        label,
        color = if (selected) c.onBrand else c.ink,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) c.brand else c.elevated)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}
