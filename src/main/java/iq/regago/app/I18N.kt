package iq.regago.app

import androidx.compose.runtime.mutableStateOf

object I18N {
    /** Backed by Compose state, like appOverrides, so every L() text recomposes when the language changes. */
    private val langState = mutableStateOf(Lang.EN)
    var lang: Lang
        get() = langState.value
        set(value) { langState.value = value }

    /** String overrides. Backed by a Compose State<Map> so composables that
     *  read them register a recomposition dependency — when this map changes,
     *  every visible consumer re-runs and picks up the new value. */
    private val appOverridesState = mutableStateOf<Map<String, String>>(emptyMap())
    var appOverrides: Map<String, String>
        get() = appOverridesState.value
        set(value) { appOverridesState.value = value }

    @JvmName("applyLang") fun setLang(v: Lang) { lang = v }

    @JvmName("applyAppOverrides") fun setAppOverrides(m: Map<String, String>) { appOverrides = m }
}
