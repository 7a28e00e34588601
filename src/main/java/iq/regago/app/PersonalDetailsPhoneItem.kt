/*
 * Binds a phone profile field to state owned by the caller, using a phone keyboard; unlike the
 * label, the third argument is not passed through L.
 */
package iq.regago.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun PersonalDetailsPhoneField(phoneState: MutableState<String>) {
    var phone by phoneState
    ProfileField(L("Phone"), phone, "7501234560", KeyboardType.Phone) { phone = it }
}
