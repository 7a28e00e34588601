/*
 * Wraps a Material TextField in the sale screens' colours, with rounded corners and no underline.
 * The caller owns the text, and every edit comes back through onChange.
 */
package iq.regago.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/** A labelled form field of the sale screens. */
@Composable
internal fun SaleField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    kb: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
) {
    val c = RegaTheme.colors
    // Password overrides kb. When it is set, the keyboard becomes the password type and the text
    // is masked, whatever kb was passed. Both indicator colours are transparent, which hides the
    // underline, so the clipped card colour alone marks the field.
    TextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else kb),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        colors = TextFieldDefaults.colors(
            focusedTextColor = c.ink,
            unfocusedTextColor = c.ink,
            focusedContainerColor = c.card,
            unfocusedContainerColor = c.card,
            focusedLabelColor = c.brand,
            unfocusedLabelColor = c.muted,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)),
    )
}
