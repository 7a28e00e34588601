/*
 * Renders one chip per fuel code in a lazy list, selected when it matches the shared fuel state;
 * tapping writes that code.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FuelContent(
    public val items: List<String>,
    public val fuel: MutableState<String>,
) {
    @Composable
    public fun LazyItemScope.Item(i: Int) {
        val fuelCode: String = items[i]
        // The click lambda is remembered per fuel code, so recompositions reuse it until the
        // item's code changes.
        SaleChoiceChip(
          label = saleFuelLabel(fuelCode),
          selected = fuel.value == fuelCode,
          onClick = remember(key1 = fuelCode) { { fuel.value = fuelCode } },
        )
    }
}
