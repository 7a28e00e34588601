/*
 * Serializable record of a slug, title and body; each defaults to an empty string, so absent keys
 * still decode.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class LegalDoc(val slug: String = "", val title: String = "", val body: String = "")
