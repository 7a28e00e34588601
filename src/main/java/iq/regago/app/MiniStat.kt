package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small tile with a value over its label. */
@Composable
fun MiniStat(label: String, value: String, modifier: Modifier = Modifier) {
    val c = RegaTheme.colors
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(c.elevated).padding(horizontal = 12.dp, vertical = 10.dp)) {
        Text(value, color = c.ink, fontSize = 16.sp, fontWeight = FontWeight.Black, maxLines = 1)
        Text(label, color = c.muted, fontSize = 11.sp, maxLines = 1)
    }
}
