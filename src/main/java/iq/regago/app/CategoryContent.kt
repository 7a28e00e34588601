/*
 * Renders one chip per category code in a lazy list, selected when it matches the shared category
 * state; tapping writes that code.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class CategoryContent(
    public val items: List<String>,
    public val category: MutableState<String>,
) {
    @Composable
    public fun LazyItemScope.Item(i: Int) {
        val code: String = items[i]
        // The click lambda is remembered per code, so recompositions reuse it until the item's
        // code changes.
        SaleChoiceChip(
          label = saleCategoryLabel(code),
          selected = category.value == code,
          onClick = remember(key1 = code) { { category.value = code } },
        )
    }
}
