/*
 * Lays out the asking-price field, an IQD/USD currency toggle and a negotiable switch. Each
 * control writes its new value straight into one of the MutableState holders the caller passes in.
 */
package iq.regago.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

/** Asking price, currency (IQD/USD) and the negotiable switch. */
@Composable
internal fun ColumnScope.SalePriceContent(
    salePrice: MutableState<String>,
    currency: MutableState<String>,
    palette: Palette,
    negotiable: MutableState<Boolean>,
) {
    // Every character that is not a digit is removed, so typing "1,500" stores "1500", and an
    // empty field stays empty.
    SaleField(salePrice.value, { salePrice.value = it.filter(Char::isDigit) },
        L("Asking price"), KeyboardType.Number)
    // Each option uses the same string as both its value and its label.
    PillToggle(listOf("IQD" to "IQD", "USD" to "USD"), currency.value) { currency.value = it }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the label take the free space, which pushes the switch to the end of the
        // row.
        Text(L("Price is negotiable"), color = palette.ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(checked = negotiable.value, onCheckedChange = { negotiable.value = it })
    }
}
