/*
 * Serializable wrapper holding a list of slide items.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

/**
 * A missing data field decodes as an empty list.
 */
@Serializable
data class SlidesResponse(val data: List<SlideItem> = emptyList())
