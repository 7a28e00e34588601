package iq.regago.app

import androidx.compose.ui.graphics.Color

/** A set of colours: surfaces, text, accents and the card shadow. */
data class Palette(
    val page: Color, val ink: Color, val muted: Color, val card: Color,
    val elevated: Color, val hairline: Color,
    // Brand and accent colours.
    val brand: Color = Color(0xFFA66A0B), val brandDeep: Color = Color(0xFF855309), val brandBright: Color = Color(0xFFF5B93B),
    val onBrand: Color = Color.White,
    val gold: Color = Color(0xFFD9991A),
    val red: Color = Color(0xFFDA2E21), val onRed: Color = Color.White,
    val cardShadow: Color = Color(0x38000000),
)
