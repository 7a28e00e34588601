/*
 * Holds a kotlinx-serializable record of an id, new end date, extra days, charge and currency.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class ExtendResponse(val id: String, val newEndDate: String, val extraDays: Int, val charge: Int, val currency: String)
