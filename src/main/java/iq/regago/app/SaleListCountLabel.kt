/*
 * Shows how many sale items the shared list state holds as one muted, right-aligned line, passing
 * the count as the "n" argument of a localized template.
 */
package iq.regago.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SaleListCountLabel(p: Palette, items: MutableState<List<SaleListItem>>) {
    // Reading items.value here makes the label recompose whenever the list state is replaced; a
    // list of 3 items yields n = "3", and an empty list yields "0".
    Text(
        text = LT("app.search.found", mapOf("n" to items.value.size.toString())),
        color = p.muted,
        fontSize = 13.sp,
        textAlign = TextAlign.End,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
