/*
 * Shows a muted, localized notice with top padding that the payment methods list uses when it has
 * no methods.
 */
package iq.regago.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PaymentMethodsEmpty(c: Palette) {
    Text(
        L("No payment methods available yet."),
        color = c.muted,
        modifier = Modifier.padding(top = 20.dp),
    )
}
