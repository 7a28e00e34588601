/*
 * Checks that the app opens on Home and that tapping each of the Search, Bookings and Profile tabs
 * brings its label on screen within 30 seconds.
 */
package iq.regago.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppHarness() {
    @Test
    fun startsOnHomeWithTheTabBar() {
        waitFor("Home")
        listOf("Search", "Bookings", "Profile").forEach { tab ->
            compose.onNodeWithContentDescription(tab).performClick()
            // The selected tab shows its label.
            compose.waitUntil(30_000) { compose.onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
