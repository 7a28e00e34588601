/*
 * Builds the app's shared state holders from one private preferences file and one main-thread
 * coroutine scope; on creation it sets the saved language, warms cached strings, then starts async
 * refreshes of brand, translations and user.
 */
package iq.regago.app

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppState(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("regago", Context.MODE_PRIVATE)

    val scope = CoroutineScope(Dispatchers.Main)

    val auth = AuthState(prefs)
    val locale = LocaleState(prefs)
    val theme = ThemeState(prefs)
    val brand = BrandState(scope)
    val i18n = I18nState(prefs, scope)
    val appLock = AppLockState(prefs)

    init {
        // Apply the saved language synchronously before the async refreshes start.
        I18N.lang = locale.lang
        i18n.warmCache(locale.lang) // cached strings first, then the async refresh
        scope.launch {
            brand.refresh()
            // Runs only after brand.refresh() returns, because both calls share one coroutine.
            i18n.refresh(locale.lang)
        }
        scope.launch { auth.refreshUser() }
    }

}
