/*
 * Supplies the create-sale screen as destination content, passing on the navigation controller.
 */
package iq.regago.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The back stack entry is unused, so no route arguments reach the screen.
 */
internal fun CreateSaleDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { CreateSaleScreen(nav) }
