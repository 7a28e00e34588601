/*
 * Shows the email row of a lazy list in one of two modes, chosen by emailLockedState on each
 * recomposition. One is a read-only, muted label and value; the other is an editable email field
 * that writes back into emailState.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PersonalDetailsEmailItem(
    private val emailLockedState: MutableState<Boolean>,
    private val palette: Palette,
    private val emailState: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading emailLockedState.value during composition subscribes this item to it, so
        // flipping the flag swaps the view.
        if (emailLockedState.value) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(L("Email"), color = palette.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // Locked mode has no input handler, so emailState cannot change from this row.
                Text(emailState.value, modifier = Modifier.fillMaxWidth().cardStyle(12).padding(14.dp), color = palette.muted)
            }
        } else {
            ProfileField(
                L("Email"),
                emailState.value,
                "you@example.com",
                KeyboardType.Email,
                { emailState.value = it },
            )
        }
    }
}
