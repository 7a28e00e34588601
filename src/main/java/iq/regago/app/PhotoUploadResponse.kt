/*
 * Holds photo strings and a count; either field absent decodes to empty list or zero.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class PhotoUploadResponse(
    val photos: List<String> = emptyList(),
    val count: Int = 0,
)
