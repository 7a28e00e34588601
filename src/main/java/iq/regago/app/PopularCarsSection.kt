/*
 * Draws a titled, horizontally scrolling row of popular cars as one item of an outer lazy list.
 * The cars come from mutable state, so giving that state a new value recomposes the row with the
 * new cars. Each cell builds a CarListItemContent over the same list, which shows the card and
 * opens the car through the shared nav controller.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** The "Popular Cars for Rent" lazy-row section. */
internal class PopularCarsSection(
    private val palette: Palette,
    private val nav: NavController,
    private val popular: MutableState<List<CarListItem>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                L("Popular Cars for Rent"),
                color = palette.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                contentPadding = PaddingValues(horizontal = 20.dp),
            ) {
                // One snapshot feeds the count, the content types and the cells, so every index
                // stays within the same list.
                val list = popular.value
                // With a null key, the row tells its items apart by position.
                items(
                    count = list.size,
                    key = null,
                    contentType = ListItemContentType(NullContentType, list),
                ) { index ->
                    with(CarListItemContent(list, nav)) { Content(index) }
                }
            }
        }
    }
}
