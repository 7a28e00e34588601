/*
 * Lazy-list row that edits the caller-owned address state through ProfileField.
 */
package iq.regago.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AddressItem(
    private val address: MutableState<String>
) {
    /**
     * The callback overwrites the shared state with every value ProfileField reports.
     */
    @Composable
    operator fun LazyItemScope.invoke() =
        ProfileField(
            L("Address"),
            address.value,
            L("Street, area, city or landmark")
        ) { address.value = it }
}
