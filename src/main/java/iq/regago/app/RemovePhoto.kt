package iq.regago.app

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Удаляет фото из списка по его Uri. */
internal class RemovePhoto(
    private val uri: Uri,
    private val photos: MutableState<List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // Removes only the first equal Uri; an absent Uri leaves the contents unchanged.
        photos.value = photos.value - uri
    }
}
