package iq.regago.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** The default brand name, swapped for the active brand by [LB]. */
const val DEFAULT_BRAND = "RêgaGo"

private val LightPalette = Palette(
    Color(0xFFF7F7FA),
    Color(0xFF17171F),
    Color(0xFF6B707D),
    Color(0xFFFFFFFF),
    Color(0xFFFCFBF2),
    Color(0x1A17171F),
)

private val DarkPalette = Palette(
    Color(0xFF0E0E10),
    Color(0xFFF5F5F9),
    Color(0xFF9EA3AB),
    Color(0xFF242428),
    Color(0xFF2E2F34),
    Color(0x1AFFFFFF),
)

/**
 * Defaults to the dark palette, so a composable read outside RegaGoTheme gets dark colours instead
 * of failing.
 */
val LocalPalette = staticCompositionLocalOf { DarkPalette }

private val AppTypography = Typography().let {
    it.copy(
        headlineSmall = it.headlineSmall.copy(fontWeight = FontWeight.Bold),
        titleLarge = it.titleLarge.copy(fontWeight = FontWeight.Bold),
        titleMedium = it.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}

@Composable
fun RegaGoTheme(dark: Boolean, content: @Composable () -> Unit) {
    val palette = if (dark) DarkPalette else LightPalette
    // onPrimary is white in both modes, so the brand colour must stay dark enough to carry white
    // text.
    val scheme = if (dark) darkColorScheme(primary = palette.brand, onPrimary = Color.White, background = palette.page, surface = palette.card)
    else lightColorScheme(primary = palette.brand, onPrimary = Color.White, background = palette.page, surface = palette.card)
    CompositionLocalProvider(LocalPalette provides palette) {
        MaterialTheme(colorScheme = scheme, typography = AppTypography, content = content)
    }
}

/** App state, which must be provided at the root. */
val LocalAppState = staticCompositionLocalOf<AppState> { error("AppState not provided") }

/** Translates an English UI string into the active language, falling back to the English text. */
fun L(english: String): String {
    // English skips the table lookup entirely.
    if (I18N.lang != Lang.EN) {
        val hit = L_TABLE[english]
        if (hit != null) {
            // Table entries are (Arabic, other language) pairs.
            val text = if (I18N.lang == Lang.AR) hit.first else hit.second
            // An empty translation falls back to English, so a blank slot in one language never
            // renders empty text.
            return text.ifEmpty { english }
        }
    }
    return english
}

/** Builds a string with one layer of placeholders (`{name}`) filled in. */
fun LT(key: String, params: Map<String, String> = emptyMap()): String {
    // Override first, then the English table, then the raw key, so a missing key shows as itself.
    var text = I18N.appOverrides[key] ?: APP_I18N_EN[key] ?: key
    for ((name, value) in params) {
        text = text.replace("{$name}", value)
    }
    return text
}

/** A city code's app.city.<CODE> label, or the code itself where there is none. */
fun cityLabel(code: String): String = LT("app.city.$code").takeIf { !it.startsWith("app.") } ?: code

/**
 * Localizes a string and swaps the compiled default brand for the group's active white-label brand,
 * so a driver-side label like "Driver · RêgaGo" reads "Driver · <their company>".
 */
fun LB(english: String, brand: String): String =
    L(english).replace(DEFAULT_BRAND, brand)

/** Wraps a value in Unicode LTR isolates (U+2066 … U+2069) so it keeps its own reading direction
 *  inside a right-to-left context. */
fun ltr(s: String): String = "\u2066${s}\u2069"
