/*
 * Draws an appearance card for a lazy list: a header with an icon and bold title, then a chip row
 * offering system, light and dark modes. The chip marked as selected is read from
 * app.theme.appearance, and a tap writes the chosen value straight back to that same property, so
 * the card keeps no state of its own.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class ProfileScreenAppearanceItem(
    private val app: AppState,
    private val palette: Palette,
) {
    @Composable
    fun LazyItemScope.Item() {
        Column(
            modifier = Modifier.fillMaxWidth().cardStyle().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(Icons.Filled.Settings, contentDescription = null, tint = palette.brand)
                Text(L("Appearance"), color = palette.ink, fontWeight = FontWeight.Bold)
            }
            // Each option pairs a label with the Appearance value it stands for, with null in the
            // third slot for all three; the onSelect lambda is wrapped in remember keyed on app,
            // so the same instance is kept across recompositions and rebuilt only when app
            // changes.
            ChipSelector(
                options = listOf(
                    Triple(L("System"), Appearance.SYSTEM, null),
                    Triple(L("Light"), Appearance.LIGHT, null),
                    Triple(L("Dark"), Appearance.DARK, null),
                ),
                selected = app.theme.appearance,
                onSelect = remember<(Appearance) -> Unit>(app) { { app.theme.appearance = it } },
            )
        }
    }
}
