package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small tinted pill showing a status. */
@Composable
fun StatusChip(text: String) {
    val c = RegaTheme.colors
    Text(
        text,
        modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(c.brand.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 5.dp),
        color = c.brand, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1,
    )
}
