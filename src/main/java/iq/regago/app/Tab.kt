package iq.regago.app

import androidx.compose.ui.graphics.vector.ImageVector

/** A bottom-bar tab: the route it opens, its label and its icon. */
data class Tab(val route: String, val label: String, val icon: ImageVector)
