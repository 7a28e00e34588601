/*
 * Renders a heading over a horizontally scrolling row of deal cards built from a shared car list,
 * where each card carries an action that opens its car through the navigation controller.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

// Sale list section: "Cars for rent" heading above a horizontal row of deal cards.
internal class RentStripItem(
    private val palette: Palette,
    private val nav: NavController,
    private val rentStrip: MutableState<List<CarListItem>>,
) {
    /**
     * Being an operator invoke, an instance is called like a function from inside a lazy list
     * item; reading rentStrip.value during composition makes the strip recompose when that list is
     * replaced.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(top = 14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                L("Cars for rent"),
                color = palette.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
            // The 16dp content padding matches the heading's horizontal padding, so the first card
            // lines up with the title text.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                // An empty list leaves only the heading visible; remember keyed on nav and car
                // reuses each action until either changes.
                items(rentStrip.value) { car ->
                    DealCard(car, remember(nav, car) { OpenCarAction(nav, car) })
                }
            }
        }
    }
}
