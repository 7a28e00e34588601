/*
 * Renders a labelled gender chooser as a lazy list item. It passes three fixed options and the
 * current genderState value to ProfileChipsRow, and stores whatever value that row reports back.
 */
package iq.regago.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PersonalDetailsGenderItem(
    private val palette: Palette,
    private val genderState: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text(L("Gender"), color = palette.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            ProfileChipsRow(
                listOf("" to L("Not set"), "MALE" to L("Male"), "FEMALE" to L("Female")),
                genderState.value,
                { genderState.value = it },
            )
        }
    }
}
