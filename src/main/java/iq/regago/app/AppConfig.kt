/*
 * Holds branding and feature switches decoded with kotlinx.serialization; brandName is required,
 * and every other field falls back to its default when absent.
 */
package iq.regago.app

import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val brandName: String,
    val logoUrl: String? = null,
    val authEmail: Boolean = true,
    val authSms: Boolean = true,
    val authWhatsapp: Boolean = true,
    val supportWhatsapp: String = "",
    val driverEnabled: Boolean = false,
    val driverPrice: String = "0",
    val resetWhatsapp: Boolean = false,
    val saleEnabled: Boolean = false
)
