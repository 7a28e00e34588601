/*
 * Draws one cell of a lazy photo list and lets the user remove that photo. The list calls
 * PhotoItemContent with a row index, and it looks up the Uri in its items and passes it to
 * PhotoItem. PhotoItem shows a cropped 92 dp preview with a small round close button over its
 * top-end corner. Tapping the button runs RemovePhoto, which puts a new list without that Uri into
 * the shared photos state.
 */
package iq.regago.app

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** Контент одной ячейки фоторяда: превью фото + крестик удаления. */
class PhotoItemContent(
    private val items: List<Uri>,
    private val palette: Palette,
    private val photos: MutableState<List<Uri>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be valid for items, or this throws; the scope argument is not used.
        val uri = items[index]
        PhotoItem(uri, palette, photos)
    }
}

/** One photo cell: the 92 dp preview and the ✕ that removes [uri] from [photos]. */
@Composable
internal fun PhotoItem(uri: Uri, palette: Palette, photos: MutableState<List<Uri>>) {
    Box {
        // Coil loads the Uri asynchronously, and the elevated palette color fills the rounded area
        // until the image arrives.
        AsyncImage(
            model = uri,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(92.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(palette.elevated)
        )
        // Keyed on uri, so recompositions of the same cell reuse one RemovePhoto and a new one is
        // built only when the cell shows a different Uri.
        val onRemove = remember(uri) { RemovePhoto(uri, photos) }
        // Declared after the image so it draws on top of it.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(4.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(Color(0xB3000000))
                .clickable(onClick = onRemove)
                .align(Alignment.TopEnd)
        ) {
            Icon(
                Icons.Filled.Close,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(14.dp)
            )
        }
    }
}
