package iq.regago.app

/**
 * Refreshes the app's translations for [lang].
 */
internal suspend fun refreshLanguage(app: AppState, lang: Lang) {
    // Delegates entirely to app.i18n; this wrapper adds no checks of its own.
    app.i18n.refresh(lang)
}
