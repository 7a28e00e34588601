/*
 * Holds the light, dark or system appearance choice in Compose state so readers recompose, saves
 * each change to shared preferences, and turns it into a dark flag.
 */
package iq.regago.app

import android.content.SharedPreferences
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Observable theme appearance, persisted in shared preferences. */
class ThemeState(private val prefs: SharedPreferences) {
    /**
     * A stored name that no Appearance matches falls back to SYSTEM instead of throwing.
     */
    private val _appearance: MutableState<Appearance> = mutableStateOf(
        runCatching { Appearance.valueOf(prefs.getString("appearance", Appearance.SYSTEM.name)!!) }
            .getOrDefault(Appearance.SYSTEM),
    )
    var appearance: Appearance
        get() = _appearance.value
        set(value) { _appearance.value = value; prefs.edit().putString("appearance", value.name).apply() }

    /**
     * Composable only because SYSTEM reads the device's dark setting.
     */
    @Composable
    fun isDark(): Boolean = when (appearance) {
        Appearance.SYSTEM -> isSystemInDarkTheme()
        Appearance.LIGHT -> false
        Appearance.DARK -> true
    }
}
