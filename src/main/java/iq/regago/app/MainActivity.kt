/*
 * Hosts the app's only activity and its top-level Compose content. onCreate builds an AppState,
 * provides it and a layout direction taken from the locale's isRtl, and composes RootView, then
 * LockOverlay only while the app lock reports locked, then the splash. onStop calls lockIfEnabled
 * on that same state. The lock screen asks BiometricPrompt for a weak biometric or the device
 * credential and calls unlock on success. The splash draws a staggered ring loader around a vector
 * "R" mark, whose hollow slash is erased inside an offscreen layer.
 */
package iq.regago.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.fadeOut
import androidx.compose.animation.animateColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.delay

/** The app's one activity; a FragmentActivity, since the lock screen's biometric prompt needs one. */
class MainActivity : FragmentActivity() {
    /**
     * Assigned in onCreate before setContent; both the content lambda and onStop read it, and
     * onStop always follows onCreate.
     */
    private lateinit var state: AppState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity itself is passed in, so this state is rebuilt each time onCreate runs.
        state = AppState(this)
        setContent {
            CompositionLocalProvider(
                LocalAppState provides state,
                LocalLayoutDirection provides if (state.locale.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
            ) {
                RegaGoTheme(state.theme.isDark()) {
                    RootView()
                    // Composed only while isLocked is true. When unlock makes it false, the next
                    // recomposition drops the overlay and cancels its LaunchedEffect.
                    if (state.appLock.isLocked) LockOverlay(state)
                    SplashOverlay()
                }
            }
        }
    }

    /** Going to the background locks the app while the lock is on. */
    override fun onStop() {
        super.onStop()
        // super runs first, then the lock is set, so the next time the content composes
        // LockOverlay is included.
        state.appLock.lockIfEnabled()
    }
}

/** Animated branded loading screen — an ink gradient, the logo's ripple
 *  loader, and the wordmark. Fades out after 2.6 seconds. */
@Composable
private fun SplashOverlay() {
    // Drives AnimatedVisibility. When it turns false, fadeOut plays and the splash leaves the
    // composition.
    var show by remember { mutableStateOf(true) }
    // Starts false so both alpha animations begin at 0 and animate up, rather than appearing at
    // full opacity on the first frame.
    var enter by remember { mutableStateOf(false) }

    // The Unit key runs this once per time the splash enters the composition: it triggers the
    // fade-in, waits 2600 ms, then starts the exit.
    LaunchedEffect(Unit) {
        enter = true
        delay(2600)
        show = false
    }

    // The splash's own fixed palette, independent of the theme.
    val splashInk1 = Color(0xFF101C33)
    val splashInk2 = Color(0xFF0B1424)
    val splashGold = Color(0xFFF5B93B)

    // The loader fades in over 0–400 ms. The wordmark waits 400 ms and fades over the next 500, so
    // it appears only after the loader is fully visible.
    val fade by animateFloatAsState(if (enter) 1f else 0f, tween(400), label = "splashLoaderAlpha")
    val labelFade by animateFloatAsState(if (enter) 1f else 0f, tween(500, delayMillis = 400), label = "splashTextAlpha")

    AnimatedVisibility(visible = show, exit = fadeOut()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.linearGradient(listOf(splashInk1, splashInk2))),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(36.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                RippleLoader(splashGold, 220.dp, modifier = Modifier.alpha(fade))
                // Wordmark: "Rêga" in white + "Go" in gold; any other brand
                // name is shown in white.
                val name = BrandState.currentName
                Text(
                    text = if (name == "RêgaGo") {
                        buildAnnotatedString {
                            withStyle(SpanStyle(color = Color.White)) { append("Rêga") }
                            withStyle(SpanStyle(color = splashGold)) { append("Go") }
                        }
                    } else {
                        buildAnnotatedString {
                            withStyle(SpanStyle(color = Color.White)) { append(name) }
                        }
                    },
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.alpha(labelFade),
                )
            }
        }
    }
}

/** The app loader — concentric rings phased outward, colour-cycling, around
 *  the "R" mark. */
@Composable
private fun RippleLoader(baseColor: Color, size: Dp, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "splashRipple")
    // Five animations, one per ring index. Each scales 1 to 1.3 over 1000 ms and back, starting i
    // × 200 ms late, so ring 4 lags ring 0 by 800 ms and the pulse travels outward.
    val ringScales = (0..4).map { i ->
        transition.animateFloat(
            initialValue = 1f,
            targetValue = 1.3f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
                initialStartOffset = StartOffset(i * 200),
            ),
            label = "splashRing$i",
        )
    }
    // Shares the 1000 ms reverse period with the rings but has no start offset, so it stays in
    // step with ring 0.
    val logoColor by transition.animateColor(
        initialValue = baseColor,
        targetValue = Color.White,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "splashLogoColor",
    )
    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        // Drawn largest first so each smaller ring sits on top of the larger ones behind it.
        for (r in 4 downTo 0) {
            // r = 0 gives 0.2 × size (44 dp at 220 dp) with a border alpha of 1.0. r = 4 gives 1.0
            // × size (220 dp) with a border alpha of 0.2. Each border fades to transparent toward
            // the bottom.
            val fraction = r * 0.2f
            val ringSize = size * (0.2f + fraction)
            Box(
                modifier = Modifier
                    .size(ringSize)
                    .scale(ringScales[r].value)
                    .border(
                        1.dp,
                        Brush.verticalGradient(listOf(baseColor.copy(alpha = 1f - fraction), Color.Transparent)),
                        CircleShape,
                    )
                    .clip(CircleShape)
                    .background(
                        Brush.verticalGradient(
                            listOf(baseColor.copy(alpha = 0.12f), baseColor.copy(alpha = 0.06f))
                        )
                    )
            )
        }
        // At 15 % of the loader (33 dp for 220 dp) and scaled by ring 0's value, the mark pulses
        // with the innermost ring.
        RMark(logoColor, modifier = Modifier.size(size * 0.15f).scale(ringScales[0].value))
    }
}

/** The "R" mark: stem, bowl, a hollow slash (cut out with BlendMode.Clear so
 *  the rings show through), and the up-arrow. */
@Composable
private fun RMark(color: Color, modifier: Modifier = Modifier) {
    // The offscreen layer keeps BlendMode.Clear confined to this canvas's own pixels. Without it,
    // the cleared slash would erase the rings drawn underneath instead of revealing them.
    Canvas(
        modifier = modifier.graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    ) {
        // Coordinates below are in a 512-unit design square. For example, a 128 px canvas gives k
        // = 0.25, and the scale pivots at the top-left corner.
        val k = size.minDimension / 512f
        scale(k, k, pivot = Offset.Zero) {
            // Shifts the whole figure 6 units left and 10 down inside the design square.
            translate(left = -6f, top = 10f) {
                val s = Stroke(58f, cap = StrokeCap.Round, join = StrokeJoin.Round)
                drawPath(Path().apply {
                    // Stem from (172,396) up to (172,150), then across to (268,150). The arc is
                    // centred at (268,220) with radius 70 and sweeps 180° from the top point to
                    // (268,290); a final line returns to the stem.
                    moveTo(172f, 396f); lineTo(172f, 150f); lineTo(268f, 150f)
                    arcTo(Rect(198f, 150f, 338f, 290f), -90f, 180f, forceMoveTo = false)
                    lineTo(172f, 290f)
                }, color, style = s)
                // The leg is a 58-unit curve from the bowl's base at (240,290) out to (358,402).
                drawPath(Path().apply {
                    moveTo(240f, 290f); cubicTo(298f, 334f, 334f, 362f, 358f, 402f)
                }, color, style = Stroke(58f, cap = StrokeCap.Round))
                // A 10-unit dashed curve (16 on, 19 off) runs inside the leg and is cleared rather
                // than painted, so the leg reads as hollow. Its black colour has no visible
                // effect.
                drawPath(Path().apply {
                    moveTo(262f, 309f); cubicTo(306f, 342f, 332f, 364f, 350f, 390f)
                }, Color.Black, style = Stroke(10f, cap = StrokeCap.Round,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(16f, 19f), 0f)), blendMode = BlendMode.Clear)
                // A chevron with its apex at (328,60), drawn thinner than the letter strokes.
                drawPath(Path().apply {
                    moveTo(294f, 94f); lineTo(328f, 60f); lineTo(362f, 94f)
                }, color, style = Stroke(26f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
    }
}

/**
 * App lock screen. Prompts for biometrics or the device credential as soon
 * as it appears, and again from its button.
 */
@Composable
private fun LockOverlay(state: AppState) {
    val c = RegaTheme.colors
    // If the context is not a FragmentActivity the cast gives null, and both the button and the
    // automatic prompt then do nothing.
    val activity = LocalContext.current as? FragmentActivity
    // The empty pointerInput takes the touches, so nothing under the overlay can be tapped.
    Box(
        Modifier.fillMaxSize().background(c.page).pointerInput(Unit) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                Icons.Filled.Lock, null,
                modifier = Modifier.size(60.dp),
                tint = c.brand,
            )
            Text(
                LB("Unlock to continue", BrandState.currentName),
                color = c.ink,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
            )
            Button(
                onClick = { activity?.let { promptBiometric(it) { state.appLock.unlock() } } },
                colors = ButtonDefaults.buttonColors(containerColor = c.brand),
            ) { UnlockLabel() }
        }
    }
    // Prompt as soon as the lock screen appears.
    LaunchedEffect(Unit) {
        activity?.let { promptBiometric(it) { state.appLock.unlock() } }
    }
}

/**
 * The callbacks run on the main thread via the main executor. Only success is handled, so an
 * error, cancellation or failed attempt leaves the app locked and the overlay in place.
 */
private fun promptBiometric(activity: FragmentActivity, onOk: () -> Unit) {
    val prompt = BiometricPrompt(
        activity,
        ContextCompat.getMainExecutor(activity),
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onOk()
        },
    )
    // Because DEVICE_CREDENTIAL is allowed, no negative button is set. The biometric library
    // rejects that combination when the prompt is built.
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle(BrandState.currentName)
        .setSubtitle(L("Unlock to continue"))
        .setAllowedAuthenticators(
            BiometricManager.Authenticators.BIOMETRIC_WEAK or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        .build()
    // runCatching covers only authenticate. Any exception it throws is discarded, which leaves the
    // lock screen up with its button available.
    runCatching { prompt.authenticate(info) }
}

/** The unlock button's label. */
@Composable
private fun UnlockLabel() {
    // White text against the brand-coloured button container set in LockOverlay.
    Text(L("Unlock"), color = Color.White, fontWeight = FontWeight.SemiBold)
}
