/*
 * Serializable rating summary, where both average and count are required when decoding.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class CarRating(
    val average: Double,
    val count: Int
)
