/*
 * Renders the ad's photo section: a hint, a horizontal strip of the attached photo Uris when any
 * exist, and two equal-width buttons for capturing or picking images. The caller supplies the
 * shared photos list, the captureUri holder and two activity-result launchers, and this code
 * launches those launchers. Taking a photo creates a cache file, exposes it as a FileProvider
 * content Uri, records that Uri in captureUri, and only then launches the camera with it.
 */
package iq.regago.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import java.io.File

internal class PhotoSectionContent(
    private val palette: Palette,
    private val photos: MutableState<List<Uri>>,
    private val context: Context,
    private val camera: ManagedActivityResultLauncher<Uri, Boolean>,
    private val picker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val captureUri: MutableState<Uri?>,
) {
    /**
     * Declared on ColumnScope so it can only be called inside a Column, and its children go
     * straight into that column.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(L("Add up to 10 photos — the first photo is your ad's cover."), color = palette.muted, fontSize = 12.sp)
        // An empty list skips the LazyRow entirely, so no blank strip takes up space.
        if (photos.value.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // No key is given, so items are tracked by position, and each PhotoItem receives
                // the shared photos state along with its Uri.
                items(photos.value) { uri -> PhotoItem(uri = uri, palette = palette, photos = photos) }
            }
        }
        // Both buttons are disabled once 10 photos are attached.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both buttons have weight 1f, so they split the row's width equally.
            Row(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(palette.brand)
                    .clickable(enabled = photos.value.size < 10) { openCamera(context, camera, captureUri) }
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.onBrand)
                Spacer(Modifier.width(8.dp))
                Text(L("Take photo"), color = palette.onBrand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            // Same layout as the camera button, but with a 12%-alpha brand background and
            // brand-coloured icon and text.
            Row(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(palette.brand.copy(alpha = 0.12f))
                    .clickable(enabled = photos.value.size < 10) { picker.launch("image/*") }
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.PhotoLibrary, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.brand)
                Spacer(Modifier.width(8.dp))
                Text(L("Add photos"), color = palette.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Opens the camera on a fresh cache file shared through the app's FileProvider; the Uri waits in captureUri. */
private fun openCamera(
    context: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    captureUri: MutableState<Uri?>,
) {
    // mkdirs creates the camera subfolder when it is missing, and its false result for an existing
    // folder is ignored.
    val dir = File(context.cacheDir, "camera").apply { mkdirs() }
    // The millisecond timestamp gives each capture its own file name, and getUriForFile throws if
    // the authority or path is not configured for the app's provider.
    val uri = FileProvider.getUriForFile(context, "iq.regago.app.fileprovider", File(dir, "photo_${System.currentTimeMillis()}.jpg"))
    // The Uri is stored before launching because the camera's Boolean result does not say where
    // the image was saved.
    captureUri.value = uri
    camera.launch(uri)
}
