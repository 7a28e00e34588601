/*
 * Draws a full-width, centered row with a delete icon and a muted label. Tapping it only sets the
 * shared showDelete flag to true and deletes nothing itself. Whatever code reads that MutableState
 * decides what happens next, such as showing a confirmation.
 */
package iq.regago.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * showDelete belongs to the caller, and this class only ever writes true to it, so setting it back
 * to false is up to the state's reader.
 */
class ProfileDeleteItem(private val showDelete: MutableState<Boolean>, private val palette: Palette)
{

    @Composable
    fun Content(scope: LazyItemScope)
    {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = remember { { showDelete.value = true } })
                .padding(top = 4.dp, bottom = 4.dp),
            Arrangement.Center,
            Alignment.CenterVertically)
        {
            Icon(
                Icons.Filled.DeleteForever,
                null,
                Modifier.size(18.dp),
                palette.muted)
            Spacer(Modifier.width(8.dp))
            Text(
                L("Delete account"),
                color = palette.muted,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium)
        }
    }

}
