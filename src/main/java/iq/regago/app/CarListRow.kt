/*
 * Shows the car at the given index as a deal card; tapping it opens that car's detail route.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** A single row in the car list. */
@Composable
internal fun LazyItemScope.CarListRow(
    index: Int,
    items: List<CarListItem>,
    nav: NavController,
) {
    val car = items[index]
    // For a car with id 42, the route is car/42.
    DealCard(car, { nav.navigate("car/${car.id}") })
}
