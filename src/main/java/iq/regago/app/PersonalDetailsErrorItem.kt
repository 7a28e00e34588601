/*
 * Lazy-list row that shows a fixed message in the palette's red at 13sp and holds no state of its
 * own.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class PersonalDetailsErrorItem(
    private val text: String,
    private val palette: Palette
) {
    @Composable
    operator fun LazyItemScope.invoke() =
        Text(text, color = palette.red, fontSize = 13.sp)
}
