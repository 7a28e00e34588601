package iq.regago.app

import androidx.compose.runtime.Composable

/** Theme-aware color accessor — resolves against the current palette. */
object RegaTheme {
    val colors: Palette
        /**
         * Readable only from composables, since it resolves the palette from composition.
         */
        @Composable get() = LocalPalette.current
}
