package iq.regago.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppHarness() {
    @Test
    fun startsOnHomeWithTheTabBar() {
        waitFor("Home")
        waitFor(LT("app.home.seeAll"))
        compose.onNodeWithText(LT("app.home.seeAll")).performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Search").fetchSemanticsNodes().isNotEmpty() }
    }
}
