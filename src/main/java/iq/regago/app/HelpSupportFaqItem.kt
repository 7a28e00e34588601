/*
 * Renders a fixed FAQ card: a bold heading followed by three question and answer pairs, each text
 * passed through L and the pairs handed to FaqRow. The column fills the width, applies cardStyle
 * before its 16dp inner padding, and spaces its children 8dp apart.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class HelpSupportFaqItem(
    private val c: Palette
) {
    @Composable
    fun LazyItemScope.Render() {
        Column(
            Modifier.fillMaxWidth().cardStyle().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(L("FAQ"), color = c.ink, fontWeight = FontWeight.Bold)
            // Pairs appear in call order, so adding or reordering entries means adding or moving
            // FaqRow calls here.
            FaqRow(L("How do I book?"),
                L("Open a car, pick your dates, choose insurance if you want it, then confirm."))
            FaqRow(L("How do I pay?"),
                L("ZainCash, FastPay, FIB, Qi Card, or cash on delivery — shown at checkout."))
            FaqRow(L("How do I host?"),
                L("Tap ‘Switch to Hosting’, apply, and once approved add your cars."))
        }
    }
}
