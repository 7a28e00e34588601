/*
 * Binds a full-name profile field to state owned by the caller, so each edit writes straight back
 * into that MutableState.
 */
package iq.regago.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

@Composable
internal fun PersonalDetailsNameField(nameState: MutableState<String>) {
    var name by nameState
    ProfileField(L("Full name"), name, L("Your name")) { name = it }
}
