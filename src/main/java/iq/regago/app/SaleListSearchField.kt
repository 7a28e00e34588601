/*
 * Provides the sale list's search box as a lazy-list item, since it extends LazyItemScope. Each
 * keystroke is written straight into the caller's query state, which the field reads back as its
 * value, so the caller owns the text and can filter from it. All colors come from the given
 * Palette, and a private composable draws the localized placeholder.
 */
package iq.regago.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

// Search box at the top of the sale list, with transparent indicator lines.
@Composable
internal fun LazyItemScope.SaleListSearchField(
    p: Palette,
    query: MutableState<String>,
) {
    // The field is controlled: value reads query and onValueChange stores into it, so without that
    // store typed text would not show. Padding comes before clip, so the rounded corners are cut
    // inside the 16dp horizontal margin.
    TextField(
        value = query.value,
        onValueChange = { query.value = it },
        singleLine = true,
        placeholder = { SaleListSearchPlaceholder(p) },
        leadingIcon = { Icon(Icons.Filled.Search, null, tint = p.muted) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        colors = TextFieldDefaults.colors(
            focusedTextColor = p.ink,
            unfocusedTextColor = p.ink,
            focusedContainerColor = p.card,
            unfocusedContainerColor = p.card,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(16.dp)),
    )
}

/**
 * Muted hint text that TextField shows while query is empty.
 */
@Composable
private fun SaleListSearchPlaceholder(p: Palette) {
    Text(LT("app.search.placeholder"), color = p.muted)
}
