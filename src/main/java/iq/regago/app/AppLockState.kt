/*
 * Tracks app lock as Compose state backed by SharedPreferences, and both flags start from the
 * stored appLock value, so an enabled lock opens locked.
 */
package iq.regago.app

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** حالة قفل التطبيق. */
class AppLockState(private val prefs: SharedPreferences) {
    var enabled by mutableStateOf(prefs.getBoolean("appLock", false))
        private set

    /**
     * Never persisted; enableLock leaves it unchanged, and unlock holds until lockIfEnabled runs.
     */
    var isLocked by mutableStateOf(prefs.getBoolean("appLock", false))

    fun enableLock(on: Boolean) {
        enabled = on
        prefs.edit().putBoolean("appLock", on).apply()
    }

    fun lockIfEnabled() {
        if (enabled) isLocked = true
    }

    fun unlock() { isLocked = false }
}
