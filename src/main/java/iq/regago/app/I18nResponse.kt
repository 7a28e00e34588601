/*
 * Serializable payload of a locale and its strings map, which defaults to empty when the field is
 * missing.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class I18nResponse(
    val locale: String,
    val strings: Map<String, String> = emptyMap()
)
