/*
 * Builds a centered welcome header inside a lazy list item: a rounded, brand-colored tile holding
 * a car icon, followed by a large title and a smaller tagline. All colors come from the given
 * palette, and the title also takes the app's brand name.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Welcome header of the first-launch setup overlay: app icon, title and tagline. */
@Composable
internal fun LazyItemScope.FirstLaunchSetupItem(palette: Palette, app: AppState) {
    // spacedBy puts 12dp between the tile, title and tagline, but adds none above the first child
    // or below the last.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The clip comes before the background so the fill follows the 24dp rounded corners;
        // reversed, the tile would paint square corners.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(palette.brand),
            contentAlignment = Alignment.Center,
        ) {
            // With a null content description, accessibility services skip the icon. The 44dp icon
            // centered in the 96dp tile leaves 26dp on each side.
            Icon(Icons.Filled.DirectionsCar, contentDescription = null,
                modifier = Modifier.size(44.dp), tint = palette.onBrand)
        }
        // The title uses 26sp black-weight ink against the tagline's 14sp muted color, so the two
        // differ in both size and tone.
        Text(LB("Welcome to RêgaGo", app.brand.name), color = palette.ink, fontSize = 26.sp,
            fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Text(
            L("Rent a car from people across Iraq & Kurdistan"),
            color = palette.muted, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
    }
}
