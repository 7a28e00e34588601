/*
 * Renders the date-of-birth field as a lazy list item, and each edit writes straight into the
 * caller-owned dobState.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class PersonalDetailsDobItem(
    private val dobState: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // No format check is made here, so any typed text is stored as is.
        ProfileField(
            L("Date of birth"),
            dobState.value,
            "2000-01-15",
            KeyboardType.Number,
            { dobState.value = it },
        )
    }
}
