/*
 * Serializable pair of a booking id and its decided status string.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable data class BookingDecision(val id: String, val status: String)
