/*
 * Shows the sale detail screen for the back stack entry's "id" argument, handing it the shared
 * navigation controller.
 */
package iq.regago.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * A missing arguments bundle or "id" key becomes an empty id rather than null.
 */
internal fun SaleDetailDestination(nav: NavHostController): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        val id = it.arguments?.getString("id").orEmpty()
        SaleDetailScreen(nav, id)
    }
