/*
 * Serializable insurance option whose text daily rate is also readable as an integer.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class InsuranceOption(
    val id: String,
    val name: String,
    val dailyRate: String,
) {
    /**
     * Drops any fraction, so "12.50" gives 12; unparsable text gives 0.
     */
    val dailyRateInt: Int get() = dailyRate.substringBefore('.').toIntOrNull() ?: 0
}
