/*
 * Renders one vehicle row of an owner's lazy list as a card with photo, make and model, daily
 * price, an optional active-bookings count and a status chip. The row's data comes from `items` at
 * the given index, and its colours come from `palette`.
 */
package iq.regago.app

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class OwnerScreenItemContent(private val items: List<OwnerVehicle>, private val palette: Palette) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within `items`, or the lookup throws IndexOutOfBoundsException.
        val vehicle: OwnerVehicle = items[index]
        // The middle column has weight 1f, so it takes all width left after the fixed 84dp image
        // and the 10dp spacer. This pushes the status chip to the right edge. Underscores in the
        // status become spaces, so "a_b" shows as "a b".
        Row(modifier = Modifier.fillMaxWidth().cardStyle().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, content = {
            RemoteImage(vehicle.photoUrl, Modifier.size(84.dp, 60.dp).clip(RoundedCornerShape(12.dp)), ContentScale.Crop)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start, content = {
                Text(vehicle.make + " " + vehicle.model, color = palette.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(
                    Money.format(vehicle.dailyPrice, vehicle.currency) + "/" + L("day"),
                    color = palette.brand,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                if (vehicle.activeBookings > 0) {
                    // This line shows only for a positive count. For example, 2 renders "2 "
                    // followed by the localized "Active" label.
                    Text(vehicle.activeBookings.toString() + " " + L("Active"), color = palette.muted, fontSize = 12.sp)
                }
            })
            StatusChip(vehicle.status.replace('_', ' '))
        })
    }
}
