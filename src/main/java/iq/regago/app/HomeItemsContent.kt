/*
 * Renders one row of the Home screen's available-cars list. The invoke operator gets a lazy-list
 * item scope and an index, looks up that car in the list it holds, and draws it as a padded
 * SearchListRow whose click runs OpenCarAction.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal class HomeItemsContent(
    private val items: List<CarListItem>,
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be inside items; HomeScreen passes 0 up to cars.value.size - 1.
        val car = items[index]
        Box(
            modifier = Modifier.padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Remembered per nav and car, so the same click object is reused across recompositions
            // until one of them changes.
            val onClick: () -> Unit = remember(nav, car) { OpenCarAction(nav, car) }
            SearchListRow(car, onClick)
        }
    }
}
