/*
 * Carries a single vehicle id as a kotlinx-serializable data class.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteReq(val vehicleId: String)
