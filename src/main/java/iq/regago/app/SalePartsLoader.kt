package iq.regago.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import okhttp3.MultipartBody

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
