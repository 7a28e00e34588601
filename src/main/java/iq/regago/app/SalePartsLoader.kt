package iq.regago.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * i is the photo's position in the full picked list, so skipped photos leave gaps in the indices.
 */
private class SalePartsLoader(
    private val photos: MutableState<List<Uri>>,
    private val ctx: Context,
) {
    // Builds one upload part per picked photo; photos that yield no part are skipped.
    fun load(): List<MultipartBody.Part> = photos.value.mapIndexedNotNull { i, u -> salePhotoPart(ctx, u, i) }
}

/** The upload parts of the picked photos, in order (the first is the cover). */
internal fun buildPhotoParts(photos: List<Uri>, ctx: Context): List<MultipartBody.Part> =
    SalePartsLoader(mutableStateOf(photos), ctx).load()

/** One "photos" file part read from [uri]; null when the photo can't be read. */
internal fun salePhotoPart(ctx: Context, uri: Uri, index: Int): MultipartBody.Part? = runCatching {
    val bytes = ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    val type = ctx.contentResolver.getType(uri) ?: "image/jpeg"
    MultipartBody.Part.createFormData("photos", "photo_$index.jpg", bytes.toRequestBody(type.toMediaTypeOrNull()))
}.getOrNull()
