/*
 * Wraps the navigation controller so a destination's composable callback, given animation scope
 * and back stack entry, renders AuthScreen.
 */
package iq.regago.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AuthScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AuthScreen(nav)
    }
}
