/*
 * Draws a two-column grid of toggleable feature keys taken from SALE_FEATURE_KEYS, and reads and
 * writes the selected set held in a MutableState that the caller owns. Each tap replaces that set
 * with a new one that has the key added or removed. This reassignment triggers recomposition, so
 * every row redraws its selected or unselected marker.
 */
package iq.regago.app

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Amenities multi-select, shown as a two-column check/circle grid. */
@Composable
internal fun ColumnScope.SaleFeaturesContent(features: MutableState<Set<String>>, palette: Palette) {
    // chunked(2) splits the keys into pairs, so an odd count leaves a last row with one key: five
    // keys give rows of 2, 2 and 1.
    SALE_FEATURE_KEYS.chunked(2).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            row.forEach { key ->
                val on = key in features.value
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(10.dp))
                        .clickable {
                            // A new set is built with minus or plus and assigned, rather than
                            // changed in place. Because it is a Set, adding a key that is already
                            // there has no effect.
                            features.value = if (on) features.value - key else features.value + key
                        }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The unselected circle is 20dp, the same size as the check icon, so the label
                    // does not move when the item is toggled.
                    if (on) Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp), tint = palette.brand)
                    else Box(
                        Modifier.size(20.dp).clip(CircleShape).border(1.5.dp, palette.muted, CircleShape)
                    )
                    // The label key is the feature key with "app.amenity." in front of it, and
                    // long labels are cut to one line with an ellipsis.
                    Text(LT("app.amenity.$key"), color = palette.ink, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // In a one-key row this spacer fills the empty second column, so the lone item keeps
            // half the width instead of stretching across the row.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
