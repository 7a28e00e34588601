/*
 * Loads the payment methods from the API once, when the screen enters composition, and shows them
 * in a padded lazy list inside the shared screen scaffold. The list state starts empty. Assigning
 * the loaded list to it triggers recomposition. Until that happens, the empty notice is shown.
 * Each method is drawn as a card row by the list extension, and a note item always ends the list.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

// One card row per payment method; cash methods get an extra "Cash" tag.
private fun LazyListScope.paymentMethodItems(methods: List<PaymentMethodItem>, c: Palette) {
    // Each list element becomes one lazy item, so a row is composed only when it scrolls into
    // view.
    items(methods) { item ->
        Row(
            modifier = Modifier.fillMaxWidth().cardStyle().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.CreditCard,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = c.brand,
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f makes the label take all the width left after the icon and spacer, which
            // pushes the optional cash tag to the end of the row.
            Text(
                item.label,
                modifier = Modifier.weight(1f),
                color = c.ink,
                fontWeight = FontWeight.Medium,
            )
            if (item.isCash) {
                Text(L("Cash"), color = c.muted, fontSize = 12.sp)
            }
        }
    }
}

/** The payment methods accepted for bookings. */
@Composable
fun PaymentMethodsScreen(nav: NavController) {
    val c = RegaTheme.colors
    // Survives recomposition through remember; it starts empty, so the empty notice shows while
    // the request is pending.
    var methods by remember { mutableStateOf<List<PaymentMethodItem>>(emptyList()) }
    // A failed load shows the empty state.
    LaunchedEffect(Unit) { methods = runCatching { Api.service.paymentMethods().data }.getOrDefault(emptyList()) }
    ScreenScaffold(nav, L("Payment methods")) {
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            paymentMethodItems(methods, c)
            // The notice is added after the rows, and only when there are no rows.
            if (methods.isEmpty()) item { PaymentMethodsEmpty(c) }
            item { with(PaymentMethodsNoteItem(c)) { Render() } }
        }
    }
}
