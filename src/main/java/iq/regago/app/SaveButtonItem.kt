package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// "Save changes" list item of the personal details screen; shows a spinner while saving.
private class SaveButtonItem(
    private val palette: Palette,
    private val coroutineScope: CoroutineScope,
    private val app: AppState,
    private val saving: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val emailLocked: MutableState<Boolean>,
    private val dob: MutableState<String>,
    private val address: MutableState<String>,
    private val city: MutableState<String>,
    private val gender: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // While saving, the fill drops to 45% opacity and clicks are disabled, so a second tap
        // cannot start another save.
        Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (saving.value) palette.brand.copy(alpha = 0.45f) else palette.brand)
            .clickable(
                enabled = !saving.value,
                onClick = remember(coroutineScope, app) {
                    {
                        // Set before launching so the button disables at once; clearing saved and
                        // error hides the previous attempt's result during this one.
                        saving.value = true
                        saved.value = false
                        error.value = null
                        coroutineScope.launch {
                            // Passes the state holders themselves rather than their values, so the
                            // save can read and update them while it runs.
                            savePersonalDetails(name, phone, email, emailLocked, dob, address, city, gender, saving, app, saved, error)
                        }
                    }
                },
            )
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label for as long as saving stays true.
        if (saving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = palette.onBrand,
                strokeWidth = 2.dp,
            )
        } else {
            Text(L("Save changes"), color = palette.onBrand, fontWeight = FontWeight.Bold)
        }
        }
    }
}
