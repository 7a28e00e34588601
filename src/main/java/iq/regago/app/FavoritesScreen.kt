/*
 * Shows the signed-in user's saved cars. A stateful entry point fetches the list and hands it to a
 * stateless overload, which draws either an empty-state message or a scrolling list. Each row
 * reuses the search result row and opens that car's detail route when tapped. The list starts
 * empty, so the empty state shows until the load finishes and stays if the load fails.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * One list row; navigates to the car detail screen on tap.
 */
@Composable
private fun FavoritesRow(car: CarListItem, nav: NavController) {
    // The route is built from the car id, so id 42 opens "car/42".
    SearchListRow(car = car, onClick = { nav.navigate("car/${car.id}") })
}

/** Saved cars route: loads the signed-in user's saved cars; a failed load shows the empty state. */
@Composable
fun FavoritesScreen(nav: NavController) {
    // Held in remember, so the list survives recomposition but starts empty again when this screen
    // re-enters the composition.
    var liked by remember { mutableStateOf<List<CarListItem>>(emptyList()) }
    // Keyed on Unit, the fetch runs once each time the screen enters the composition; any thrown
    // failure becomes an empty list instead of a crash.
    LaunchedEffect(Unit) { liked = runCatching { Api.service.favorites().data }.getOrDefault(emptyList()) }
    // This calls the two-argument overload, which shares this name and differs only in taking the
    // list.
    FavoritesScreen(nav, liked)
}

/** Saved cars screen: an empty state, or the saved cars as a list. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(nav: NavController, liked: List<CarListItem>) {
    Surface(color = MaterialTheme.colorScheme.background, modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = { TopAppBar(title = { Text(L("Saved")) }) },
        ) { inner ->
            if (liked.isEmpty()) {
                val blue = MaterialTheme.colorScheme.primary
                Column(
                    modifier = Modifier.fillMaxSize().padding(inner).padding(40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // With a null contentDescription, screen readers skip the icon and the text
                    // below carries the meaning.
                    Icon(
                        imageVector = Icons.Filled.FavoriteBorder,
                        contentDescription = null,
                        modifier = Modifier.size(44.dp),
                        tint = blue,
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        L("No saved cars yet."),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        L("Tap the heart on a car to save it for later."),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            } else {
                // The Scaffold's insets go into contentPadding instead of a padding modifier, so
                // the first row starts 8 dp below the top bar while scrolled rows can still pass
                // through that padded area.
                LazyColumn(
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        end = 20.dp,
                        top = inner.calculateTopPadding() + 8.dp,
                        bottom = inner.calculateBottomPadding() + 8.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // No key is given, so rows are tracked by position, not by car id.
                    items(liked) { car -> FavoritesRow(car, nav) }
                }
            }
        }
    }
}
