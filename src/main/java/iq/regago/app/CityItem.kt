/*
 * Lazy-list row for picking a city from chips. It shows a label, then one chip per PROFILE_CITIES
 * entry plus an empty choice, with the selection kept in caller-owned state.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CityItem(
    private val palette: Palette,
    private val city: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() =
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(
                L("City"),
                color = palette.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The empty string is the key for the unset choice, so it heads the list, and every
            // other chip key is the raw city value.
            val options = listOf("" to L("Not set")) +
                PROFILE_CITIES.map { it to LT("app.city.$it") }
            ProfileChipsRow(options, city.value) { city.value = it }
        }
}
