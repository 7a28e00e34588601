package iq.regago.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Remembers the UI language in [prefs] and applies it to [I18N]. */
class LocaleState(private val prefs: SharedPreferences) {
    /**
     * Starts from the saved code, or "en" when none was saved.
     */
    private val _lang: MutableState<Lang> = mutableStateOf(Lang.from(prefs.getString("lang", "en")))
    val lang: Lang get() = _lang.value
    fun setLang(v: Lang) {
        _lang.value = v
        I18N.setLang(v)
        // apply() saves in the background without blocking the caller.
        prefs.edit().putString("lang", v.code).apply()
    }
    val isRtl get() = lang.isRtl
}
