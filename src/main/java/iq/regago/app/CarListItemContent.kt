/*
 * Shows the car at an index as a deal card that opens that car when clicked.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class CarListItemContent(
    private val items: List<CarListItem>,
    private val nav: NavController,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val car = items[index]
        // Keyed on nav and car, so recomposition keeps the same action object until either one
        // changes.
        val onClick = remember(nav, car) { OpenCarAction(nav, car) }
        DealCard(car, onClick)
    }
}
