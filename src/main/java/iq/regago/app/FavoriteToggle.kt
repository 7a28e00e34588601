/*
 * Holds one favorited boolean flag as a kotlinx-serializable data class.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteToggle(val favorited: Boolean)
