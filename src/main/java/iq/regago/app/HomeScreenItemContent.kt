package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders the single fallback list entry, with a failure message and a retry button or the plain
 * no-cars text, chosen by loadFailed.
 */
private class HomeScreenItemContent(
    private val palette: Palette,
    private val loadFailed: MutableState<Boolean>,
    private val retryTick: MutableState<Int>,
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        if (loadFailed.value) {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = L("Couldn't load cars. Check your connection."),
                    color = palette.muted,
                )
                // clip comes before background and clickable so the fill and the press ripple are
                // both rounded; clickable before padding makes the padded area tappable too.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(palette.brand)
                        .clickable {
                            // Retry only increments retryTick and leaves loadFailed unchanged, so
                            // the error stays visible until something reading the counter clears
                            // it.
                            retryTick.value = retryTick.value + 1
                        }
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                ) {
                    Text(
                        text = L("Retry"),
                        color = palette.onBrand,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else {
            Text(
                text = LT("app.home.noCars"),
                modifier = Modifier.padding(horizontal = 20.dp),
                color = palette.muted,
            )
        }
    }
}
