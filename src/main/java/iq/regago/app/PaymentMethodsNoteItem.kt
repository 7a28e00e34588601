/*
 * Shows one line of muted 13sp text about which payment methods bookings accept; it holds no state
 * and reacts to nothing.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class PaymentMethodsNoteItem(
    private val c: Palette
) {
    @Composable
    fun LazyItemScope.Render() {
        Text(L("These are the payment methods accepted for bookings."), color = c.muted, fontSize = 13.sp)
    }
}
