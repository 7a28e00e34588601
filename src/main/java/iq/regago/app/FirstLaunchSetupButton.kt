/*
 * Draws a full-width, rounded, brand-colored box with a centered bold label, and calls onDone when
 * it is tapped. Render is an extension on LazyItemScope, so it must be called from inside a lazy
 * list item.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class FirstLaunchSetupButton(
    private val c: Palette,
    private val onDone: () -> Unit
) {
    @Composable
    fun LazyItemScope.Render() {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(c.brand)
                .clickable(onClick = onDone)
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(L("Get started"), color = c.onBrand, fontWeight = FontWeight.Bold)
        }
    }
}
