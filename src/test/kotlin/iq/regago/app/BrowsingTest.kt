/*
 * Exercises browsing as a signed-out user against StubServer's seed: Home's popular cars, slides
 * and construction section, Search with categories, filters and free text, and car details. Taps
 * use the click semantics action because the floating tab bar may cover rows. Waits use waitFor or
 * gone so each step starts only once the list has settled. Two more classes cover the same screens
 * signed in as the seeded renter and starting with the backend down. File-private helpers scroll
 * the outermost list and open Search through Home's See all.
 */
package iq.regago.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import iq.regago.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Renter browsing against the stand-in's seed, signed out. */
class BrowsingTest : AppHarness() {
    /**
     * Polls until no node has exactly [text], and throws once 15 seconds pass.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Taps [text] by its click action: the floating tab bar may cover it. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    private fun searchFor(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    @Test
    fun homeListsPopularCarsAndOpensOne() {
        // The expected first car comes from the same API call the screen loads from, so the test
        // needs no fixed title.
        val top = runBlocking { Api.service.popularCars().data.first() }
        waitFor(L("Popular Cars for Rent"))
        waitFor(top.title)
        click(top.title)
        // The seats label only shows on the detail screen, so waiting for it confirms the
        // navigation.
        waitFor(LT("app.spec.seats"))
        compose.onNodeWithText(top.title).assertExists()
    }

    @Test
    fun categoryAndFiltersNarrowTheSearch() {
        openSearch()
        // The SUV category must give two results, the Kia among them, with the Corolla filtered
        // out.
        click(LT("app.cat.suv"))
        waitFor(LT("app.search.found", mapOf("n" to "2")))
        waitFor("Kia Sportage 2020")
        gone("Toyota Corolla 2022")
        click(LT("app.filter.title"))
        // Adding the manual filter on top of SUV leaves one car: the Land Cruiser drops out and
        // the Kia stays.
        click(LT("app.spec.manual"))
        click(LT("app.filter.apply"))
        waitFor(LT("app.search.found", mapOf("n" to "1")))
        gone("Toyota Land Cruiser 2021")
        compose.onNodeWithText("Kia Sportage 2020").assertExists()
    }

    @Test
    fun seeAllLeavesTheHomeTabWorking() {
        openSearch()
        // Tapping Home twice, while Search is open from See all, must bring back Home's content
        // and leave no result count on screen.
        repeat(2) { compose.onNodeWithContentDescription(L("Home")).performClick() }
        waitFor(L("Popular Cars for Rent"))
        compose.onAllNodesWithText("vehicles found", substring = true).assertCountEquals(0)
    }

    @Test
    fun signedOutTheHeartAndSellYourCarLeadToSignIn() {
        waitFor("Toyota Corolla 2022")
        click("Toyota Corolla 2022")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("Save")).fetchSemanticsNodes().isNotEmpty() }
        // Signed out, the heart opens the sign-in form instead of saving the car.
        compose.onNodeWithContentDescription(L("Save")).performClick()
        waitFor(L("Forgot password?"))
        // Two back presses on the UI thread leave sign-in and the car detail, returning to Home.
        compose.runOnUiThread { repeat(2) { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        waitFor(L("Cars for sale"))
        click(L("Cars for sale"))
        waitFor(L("Sell your car"))
        compose.onNodeWithText(L("Sell your car")).performClick()
        waitFor(L("Forgot password?"))
    }

    @Test
    fun aSlideWithALinkOpensIt() {
        waitFor("A weekend in a Mustang")
        // The slides are the first row inside Home's list.
        compose.onAllNodes(hasScrollToNodeAction() and hasAnyAncestor(hasScrollToNodeAction())).onFirst()
            .performScrollToNode(hasText("List your car and earn"))
        // Robolectric records the activity the click starts instead of running it, so
        // nextStartedActivity returns its intent.
        click("List your car and earn")
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://regago.example/hosting", opened.dataString)
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyState() {
        openSearch()
        // A query that matches nothing must show both the empty-state title and its body.
        searchFor("zzzz")
        waitFor(LT("app.search.noneTitle"))
        compose.onNodeWithText(LT("app.search.noneBody")).assertExists()
    }

    @Test
    fun carDetailShowsTitlePriceAndOwner() {
        openSearch()
        searchFor("Land Cruiser")
        waitFor(LT("app.search.found", mapOf("n" to "1")))
        click("Toyota Land Cruiser 2021")
        waitFor(LT("app.spec.seats"))
        compose.onNodeWithText("Toyota Land Cruiser 2021").assertExists()
        // The daily price is Money.format's output followed by "/" and the day word.
        compose.onNodeWithText(Money.format("120000") + "/" + L("day")).assertExists()
        // The original price, struck through, as it is above the daily price.
        compose.onNodeWithText(Money.format("150000")).assertExists()
        compose.onNodeWithText(LT("app.car.signInToBook")).assertExists()
        // The owner's name sits further down, so the list is scrolled with this file's scrollTo
        // first.
        scrollTo("Karwan Aziz")
        compose.onNodeWithText("Karwan Aziz").assertExists()
    }

    @Test
    fun contactOnlyCarOffersACallInsteadOfBooking() {
        openSearch()
        searchFor("Tesla")
        waitFor(LT("app.search.found", mapOf("n" to "1")))
        click("Tesla Model 3 2023")
        waitFor(L("Call owner"))
        // This car has no sign-in-to-book button; the call button takes its place.
        compose.onNodeWithText(LT("app.car.signInToBook")).assertDoesNotExist()
    }

    @Test
    fun constructionFiltersByTypeAndOpensAnItem() {
        waitFor(LT("app.construction.kicker"))
        // The construction entry opens a list in which the excavator shows before any filtering.
        click(LT("app.construction.kicker"))
        waitFor("CAT 320 Excavator")
        // The chip row comes before the cards' type badges.
        click(LT("app.equip.forklift"))
        gone("CAT 320 Excavator")
        waitFor("Toyota 8FG25 Forklift")
        click("Toyota 8FG25 Forklift")
        waitFor(LT("app.construction.perHour"))
        compose.onNodeWithText("Toyota 8FG25 Forklift").assertExists()
    }
}

/** Scrolls the screen's list (the first scrollable, the outermost) until [text] shows. */
private fun AppHarness.scrollTo(text: String) =
    compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

/** Home's "See all" (below the entry cards) opens Search with its first results. */
private fun AppHarness.openSearch() {
    // Waits for Home to load so that See all exists to scroll to.
    waitFor(L("Popular Cars for Rent"))
    scrollTo(LT("app.home.seeAll"))
    // Clicks through the semantics action, since the tab bar can cover the button after scrolling.
    compose.onNodeWithText(LT("app.home.seeAll")).performSemanticsAction(SemanticsActions.OnClick)
    waitFor("vehicles found")
}

/** Saving a car, signed in as the seeded renter (who has the Land Cruiser saved already). */
class BrowsingSignedInTest : AppHarness() {
    override val signedInAs = "renter@regago.example"

    @Test
    fun heartSavesACarThatShowsUnderSavedCars() {
        openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("Mustang")
        waitFor(LT("app.search.found", mapOf("n" to "1")))
        compose.onNodeWithText("Ford Mustang 2021").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("Save")).fetchSemanticsNodes().isNotEmpty() }
        // After the tap, the heart's content description turns to Saved, which is awaited before
        // leaving.
        compose.onNodeWithContentDescription(L("Save")).performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("Saved")).fetchSemanticsNodes().isNotEmpty() }
        // One back press returns from the detail to the tab screen, so the Profile tab can be
        // tapped.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        waitFor(L("Saved cars"))
        compose.onNodeWithText(L("Saved cars")).performClick()
        waitFor("Ford Mustang 2021")
        // Both the newly saved car and the one saved in the seed must be listed.
        waitFor("Toyota Land Cruiser 2021")
    }

    @Test
    fun savedCarOpensWithAFilledHeartAndTheRequestButton() {
        openSearch()
        compose.onNode(hasSetTextAction()).performTextInput("Land Cruiser")
        waitFor(LT("app.search.found", mapOf("n" to "1")))
        compose.onNodeWithText("Toyota Land Cruiser 2021").performClick()
        // The heart shows as Saved on opening without any tap, and this car offers Request rather
        // than Book now.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription(L("Saved")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(LT("app.car.request")).assertExists()
    }
}

/** A start while the backend is down, then Retry once it is back. */
class HomeRetryTest : AppHarness() {
    /**
     * The harness sets StubServer.down before launch, so Home's first load fails and shows Retry.
     */
    override val backendDown = true

    @Test
    fun retryLoadsTheCarsAndTheSaleCard() {
        waitFor(L("Retry"))
        // The backend is back before Retry is tapped, so the second load must show the cars and
        // the sale card.
        StubServer.down = false
        compose.onNodeWithText(L("Retry")).performClick()
        waitFor(L("Popular Cars for Rent"))
        waitFor(L("Cars for sale"))
    }
}
