/*
 * Renders one chip per city id, selected when it equals the shared city state; tapping stores that
 * id.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CityContent(
    public val items: List<String>,
    public val city: MutableState<String>,
) {
    @Composable
    public fun LazyItemScope.Item(i: Int) {
        val id: String = items[i]
        // The click lambda is remembered per id, staying stable across recompositions of the same
        // item.
        SaleChoiceChip(
          label = LT("app.city.$id"),
          selected = city.value == id,
          onClick = remember(key1 = id) { { city.value = id } },
        )
    }
}
