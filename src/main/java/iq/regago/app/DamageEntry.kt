/*
 * Serializable record pairing two plain strings, part and kind, with no validation.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class DamageEntry(val part: String, val kind: String)
