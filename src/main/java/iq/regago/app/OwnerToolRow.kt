/*
 * Lays out two tool cards side by side in a lazy list item; one opens the subscription screen and
 * the other opens listing creation.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

@Composable
fun LazyItemScope.OwnerToolRow(nav: NavController) {
    // Top alignment keeps both cards' top edges level when their text heights differ.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // weight(1f) on both cards splits the row's width evenly after the 12dp gap.
        OwnerToolCard(
            Icons.Filled.Star,
            LT("app.sub.title"),
            L("Premium tools"),
            Modifier.weight(1f),
        ) { nav.navigate("subscription") }
        OwnerToolCard(
            Icons.Filled.Add,
            LT("app.list.navTitle"),
            L("Add inventory"),
            Modifier.weight(1f),
        ) { nav.navigate("createListing") }
    }
}
