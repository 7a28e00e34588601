/*
 * Shows a horizontally scrolling row of choice chips that writes the picked city into a
 * caller-owned MutableState, which the caller reads to filter its list. A chip is marked selected
 * when the state equals the value that chip writes.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// Horizontal row of city chips; an empty city means "any".
@Composable
internal fun SaleListCityFilter(cityQuery: MutableState<String>) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "any" chip is added as its own item ahead of the city items, so it always leads the
        // row, and tapping it resets the state to the empty string.
        item {
            SaleChoiceChip(
                label = LT("app.filter.any"),
                selected = cityQuery.value == "",
                onClick = { cityQuery.value = "" },
            )
        }
        // Each city string is both the stored state value and the suffix of its label key; a city
        // "x" is shown via key app.city.x.
        items(SALE_CITIES) { city ->
            SaleChoiceChip(
                label = LT("app.city.$city"),
                selected = cityQuery.value == city,
                onClick = { cityQuery.value = city },
            )
        }
    }
}
