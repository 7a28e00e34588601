/*
 * Slide model that requires id and imageUrl; the other fields default to null.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class SlideItem(
    val id: String,
    val imageUrl: String,
    val vehicleId: String? = null,
    val linkUrl: String? = null,
    val title: String? = null,
)
