package iq.regago.app

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

/** Holds the reactive machinery for backend app-string translation. */
class I18nState(
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
) {
    /** Bumped on every refresh so composables keyed on it re-read [I18N]. */
    var version by mutableStateOf(0); private set

    /** Apply any cached translations for [lang] synchronously. */
    fun warmCache(lang: Lang) {
        // English clears all overrides and never reads or writes a cache entry.
        if (lang == Lang.EN) { I18N.setAppOverrides(emptyMap()); return }
        val cached = prefs.getString("i18n_${lang.code}", null)
        if (cached != null) {
            // An unparsable cache entry is ignored, leaving the current overrides in place.
            runCatching { Api.json.decodeFromString<Map<String, String>>(cached) }
                .getOrNull()?.let { I18N.setAppOverrides(it) }
        }
    }

    /** Fetch the authoritative dictionary for [lang], then refresh the cache. */
    suspend fun refresh(lang: Lang) {
        warmCache(lang)      // cached translations apply before the network call
        // Redraw with the cached strings now instead of waiting for the fetch.
        version++
        if (lang == Lang.EN) { I18N.setAppOverrides(emptyMap()); version++; return }
        val resp = withContext(Dispatchers.IO) {
            // Any request failure becomes null, so the stored cache is left unchanged.
            runCatching { Api.service.i18n(lang.code) }.getOrNull()
        } ?: return          // on failure the cached overrides (if any) stay in effect
        I18N.setAppOverrides(resp.strings)
        version++
        prefs.edit().putString("i18n_${lang.code}",
            Api.json.encodeToString(resp.strings)).apply()
    }
}
