/*
 * Draws a language card for a lazy list with a header and one chip per Lang entry, marking
 * app.locale.lang as selected. Choosing a chip first sets the language on app.locale at once, then
 * starts refreshLanguage as a coroutine in app.scope, so the tap handler returns without waiting
 * for that work to finish.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

class ProfileScreenLanguageItem(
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
                Icon(Icons.Filled.Language, contentDescription = null, tint = palette.brand)
                Text(L("Language"), color = palette.ink, fontWeight = FontWeight.Bold)
            }
            // Options come from Lang.entries in declaration order, each labelled by the entry's
            // own label; the remembered handler is keyed on app, and the launched work runs in
            // app.scope rather than a scope tied to this composition, so its lifetime follows
            // app.scope, not whether this card is still on screen.
            ChipSelector(
                options = Lang.entries.map { Triple(it.label, it, null) },
                selected = app.locale.lang,
                onSelect = remember<(Lang) -> Unit>(app) { { lang ->
                    app.locale.setLang(lang)
                    // Translations for the new language are loaded in the background
                    app.scope.launch { refreshLanguage(app, lang) }
                } },
            )
        }
    }
}
