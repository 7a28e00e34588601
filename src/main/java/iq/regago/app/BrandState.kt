package iq.regago.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope

/**
 * Owns the white-label brand (the app name + logo shown at the top) and the related
 * app-wide config flags loaded from /config.
 */
class BrandState(private val scope: CoroutineScope) {
    var name by mutableStateOf("R\u00eagaGo")
        private set
    var logoUrl by mutableStateOf<String?>(null)
        private set
    var supportWhatsapp by mutableStateOf("")
        private set
    var saleEnabled by mutableStateOf(false)
        private set

    init {
        currentName = "R\u00eagaGo"
    }

    var version by mutableStateOf(0)
        private set

    suspend fun refresh() {
        // Any failure fetching the config returns early, leaving every field and flag unchanged.
        val config = runCatching { Api.service.config() }.getOrNull() ?: return
        // A blank or whitespace-only brand name keeps the previous name.
        config.brandName.trim().takeIf { it.isNotEmpty() }?.let { name = it; currentName = it }
        logoUrl = config.logoUrl
        // Cache the auth provider flags (see [AuthConfig]).
        AuthConfig.email = config.authEmail
        AuthConfig.sms = config.authSms
        AuthConfig.whatsapp = config.authWhatsapp
        AuthConfig.resetWhatsapp = config.resetWhatsapp
        // Keep only the digits of the support number.
        supportWhatsapp = config.supportWhatsapp.filter { it.isDigit() }
        currentDriverEnabled = config.driverEnabled
        // Drops the fractional part, e.g. "15000.50" becomes 15000; unparseable text becomes 0.
        currentDriverPrice = config.driverPrice.substringBefore('.').toIntOrNull() ?: 0
        saleEnabled = config.saleEnabled
        // Bumped last and only on success, so a new version means every field above is updated.
        version++
    }

    companion object {
        /** App-wide latest brand name. */
        @Volatile
        var currentName: String = "R\u00eagaGo"

        // Latest driver-feature flags from the config.
        @Volatile
        var currentDriverEnabled: Boolean = false

        @Volatile
        var currentDriverPrice: Int = 0
    }
}
