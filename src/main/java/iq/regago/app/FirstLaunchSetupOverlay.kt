package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** First-launch welcome over the whole app: header, language and appearance, then "Get started". */
@Composable
fun FirstLaunchSetupOverlay(onDone: () -> Unit) {
    val c = RegaTheme.colors
    val app = LocalAppState.current
    val language = remember(app, c) { ProfileScreenLanguageItem(app, c) }
    val appearance = remember(app, c) { ProfileScreenAppearanceItem(app, c) }
    val button = remember(c, onDone) { FirstLaunchSetupButton(c, onDone) }
    // The empty pointerInput takes the touches, so nothing under the overlay can be tapped.
    LazyColumn(
        Modifier.fillMaxSize().background(c.page).pointerInput(Unit) {},
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 72.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item { FirstLaunchSetupItem(c, app) }
        item { with(language) { Item() } }
        item { with(appearance) { Item() } }
        item { with(button) { Render() } }
    }
}
