/*
 * Renders BookingScreen for a navigation destination, passing the held controller and the back
 * stack entry's "id" argument.
 */
package iq.regago.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class BookingScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing arguments or a missing "id" key give an empty string, so the id is never null.
        val id = entry.arguments?.getString("id") ?: ""
        BookingScreen(nav, id)
    }
}
