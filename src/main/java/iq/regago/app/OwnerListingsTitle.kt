/*
 * Draws the bold 16sp heading for the owner's listings section inside a lazy list item, coloured
 * with the palette's ink.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.OwnerListingsTitle(c: Palette) {
    Text(
        LT("app.owner.listings"),
        color = c.ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
