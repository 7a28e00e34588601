/*
 * Draws one package option as a row: a check mark or an empty ring, the name with an optional
 * description and channel line, and an optional price at the end. The card only shows selection.
 * The caller decides which card is selected and changes that in onClick.
 */
package iq.regago.app

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One selectable promotion package; a null price shows no price. */
@Composable
internal fun SalePackageCard(
    name: String,
    desc: String?,
    price: String?,
    currency: String,
    channels: List<String>,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val c = RegaTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .cardStyle(14)
            .then(if (selected) Modifier.border(2.dp, c.brand, RoundedCornerShape(14.dp)) else Modifier)
            .clickable(onClick = onClick)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both branches are 20 dp wide, so the text column doesn't move when the selection
        // changes.
        if (selected) Icon(Icons.Filled.CheckCircle, null, Modifier.size(20.dp), tint = c.brand)
        else Box(Modifier.size(20.dp).clip(CircleShape).border(1.5.dp, c.muted, CircleShape))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(name, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (!desc.isNullOrBlank()) Text(desc, color = c.muted, fontSize = 12.sp)
            // Channels are joined with a middle dot, e.g. ["SMS", "Push"] becomes "SMS · Push".
            if (channels.isNotEmpty()) Text(channels.joinToString(" · "), color = c.brand, fontSize = 12.sp)
        }
        if (price != null) {
            Text(
                if (Money.amount(price) <= 0) L("Free") else Money.format(price, currency),
                color = c.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
