/*
 * Books and manages trips through the UI as the seeded renter: instant booking, a request to a
 * non-instant car, refused dates, an expired session, signing and viewing an agreement, and
 * extending a trip. Each test reaches the booking screen from Search or Home, fills in the trip
 * dates and confirms the result by waiting for messages. Results are also read from My Bookings,
 * where firstTripShows checks that a status label sits above the new trip's date range. Some tests
 * call Api.service directly, either to count trips before and after or to pick a confirmed trip to
 * extend.
 */
package iq.regago.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Booking, My Bookings, signing, the signed agreement and extending, as the seeded renter. */
class BookingTest : AppHarness() {
    override val signedInAs = "renter@regago.example"

    /**
     * Both dates are built from today, 20 and 22 days ahead, once per test instance. They
     * therefore stay in the future, and the range text matches what My Bookings prints.
     */
    private val start = LocalDate.now().plusDays(20).toString()
    private val end = LocalDate.now().plusDays(22).toString()

    /**
     * The first node in tree order with the text is tapped.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    private fun tab(label: String) {
        // Waits for the tab item, which may not exist yet right after launch, before tapping it.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription(label).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(label).performClick()
    }

    /** Search → the car → its booking screen. */
    private fun openBooking(query: String, title: String, cta: String) {
        tab(L("Search"))
        waitFor("vehicles found")
        // The search field has to be the only editable node on screen, or onNode throws.
        compose.onNode(hasSetTextAction()).performTextInput(query)
        // Only once the list is filtered, so the tap can't land on a row being replaced.
        waitFor(LT("app.search.found", mapOf("n" to "1"))); click(title)
        waitFor(cta); click(cta)
        // The trip-dates heading marks the booking screen as open.
        waitFor(LT("app.book.tripDates"))
    }

    private fun dates(from: String, to: String) {
        // Each field is cleared before typing, so any value already in it is replaced rather than
        // appended to.
        compose.onNodeWithText(LT("app.book.start")).performTextClearance()
        compose.onNodeWithText(LT("app.book.start")).performTextInput(from)
        compose.onNodeWithText(LT("app.book.end")).performTextClearance()
        compose.onNodeWithText(LT("app.book.end")).performTextInput(to)
    }

    /** The newest trip (first in My Bookings) shows [status] above its dates. */
    private fun firstTripShows(status: String) {
        // The card prints both ends at 10:00, so the range is built the same way to find this
        // test's trip.
        val range = "$start 10:00 → $end 10:00"
        waitFor(range)
        // Uses the top edge of the first card with that range.
        val top = compose.onAllNodesWithText(range).fetchSemanticsNodes().first().boundsInRoot.top
        // Passes if any status label ends at or above that edge: against a top of 400, a label
        // with bottom 380 passes and one with bottom 420 does not.
        assertTrue(compose.onAllNodesWithText(status).fetchSemanticsNodes().any { it.boundsInRoot.bottom <= top })
    }

    private fun openTrips(scrollTo: String) {
        tab(L("Bookings"))
        // The arrow only appears in a trip's date range, so waiting for it means at least one trip
        // has loaded before scrolling.
        waitFor(LT("app.trips.title")); waitFor("→")
        // Scrolls the list to the trip row that carries the wanted button.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(scrollTo))
    }

    @Test
    fun instantBookIsConfirmedInMyBookings() {
        openBooking("Elantra", "Hyundai Elantra 2019", LT("app.car.bookNow"))
        dates(start, end)
        // Confirm may sit below the fold, so it is scrolled into view before the tap.
        compose.onNodeWithText(LT("app.book.confirm")).performScrollTo().performClick()
        waitFor(LT("app.book.confirmed"))
        waitFor(LT("app.book.tripBooked", mapOf("start" to start, "end" to end)))
        click(LT("app.book.done"))
        firstTripShows(L("Confirmed"))
    }

    @Test
    fun doneAfterBookingFromHomeLeavesTheHomeTabWorking() {
        compose.waitUntil(30_000) {
            // Retries the scroll until it succeeds, which needs Home's list to be loaded and to
            // hold the car.
            runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Hyundai Elantra 2019")) }.isSuccess
        }
        // The row may end up under the floating tab bar, so the click goes through its semantics.
        compose.onAllNodesWithText("Hyundai Elantra 2019").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor(LT("app.car.bookNow")); click(LT("app.car.bookNow"))
        waitFor(LT("app.book.tripDates"))
        dates(start, end)
        compose.onNodeWithText(LT("app.book.confirm")).performScrollTo().performClick()
        waitFor(LT("app.book.done")); click(LT("app.book.done"))
        // Done lands on My Bookings. The test then returns to Home and asserts that My Bookings'
        // title is gone, meaning Home shows its own content again.
        waitFor(LT("app.trips.title"))
        tab(L("Home"))
        waitFor(L("Popular Cars for Rent"))
        compose.onAllNodesWithText(LT("app.trips.title")).assertCountEquals(0)
    }

    @Test
    fun requestToNonInstantCarIsPending() {
        openBooking("Mercedes", "Mercedes-Benz S-Class 2023", LT("app.car.request"))
        dates(start, end)
        compose.onNodeWithText(LT("app.book.send")).performScrollTo().performClick()
        waitFor(LT("app.book.requestSent"))
        click(LT("app.book.done"))
        firstTripShows(L("Pending"))
    }

    @Test
    fun endBeforeStartIsRefusedBeforeSending() {
        // The trip count, read straight from the API before and after the attempt, must not
        // change; this shows that no booking was created by the refused dates.
        val before = runBlocking { Api.service.trips().count }
        openBooking("Elantra", "Hyundai Elantra 2019", LT("app.car.bookNow"))
        // End and start are passed swapped, putting the end two days before the start.
        dates(end, start)
        compose.onNodeWithText(LT("app.book.confirm")).performScrollTo().performClick()
        waitFor(L("Choose valid dates: the end can't be before the start."))
        assertEquals(before, runBlocking { Api.service.trips().count })
    }

    @Test
    fun expiredSessionAsksToSignInAgain() {
        openBooking("Elantra", "Hyundai Elantra 2019", LT("app.car.bookNow"))
        dates(start, end)
        // Replacing the token after the form is filled means only the confirm request carries the
        // bad token.
        Session.token = "expired"
        compose.onNodeWithText(LT("app.book.confirm")).performScrollTo().performClick()
        waitFor(LT("app.book.signInAgain"))
    }

    /**
     * NATIVE graphics mode makes Bitmap and Canvas really draw, which the signature pad step below
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signTheAgreementThenViewIt() {
        openTrips(L("Sign agreement"))
        click(L("Sign agreement"))
        waitFor(L("I agree & sign"))
        // The signer's name typed here later shows on the agreement followed by " · ".
        compose.onNodeWithText(L("Full name")).performTextInput("Rana Test")
        click(L("Tap here to sign"))
        waitFor(L("Sign below"))
        // The pad fills the middle of its full-screen dialog, the last root.
        compose.onAllNodes(isRoot()).onLast().performTouchInput { swipe(center - Offset(100f, 50f), center + Offset(100f, 50f)) }
        // Robolectric lays windows out but never draws them; the pad learns its size when drawn.
        compose.runOnUiThread {
            val v = ShadowDialog.getLatestDialog().window!!.decorView
            // The bitmap is sized to the decor view's laid-out width and height, so the whole
            // dialog, pad included, is drawn once.
            v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
        }
        // Save keeps the stroke, and the form then offers to redo the signature.
        click(L("Save"))
        waitFor(L("Signed — tap to redo"))
        // This second tap submits the signed agreement.
        click(L("I agree & sign"))
        // The list reloads: the signed trip has no Sign button left and shows its agreement.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(L("Sign agreement")).fetchSemanticsNodes().isEmpty() }
        click(L("View agreement"))
        waitFor(L("Agreement signed"))
        waitFor("Rana Test · ")
        // The stored PNG decodes back into the signature image.
        compose.onNodeWithContentDescription(L("Signature")).assertExists()
    }

    @Test
    fun extendATrip() {
        val trip = runBlocking { Api.service.trips().data.first { it.status == "CONFIRMED" } }
        // The first confirmed trip's end plus one day gives the date typed in; an end on the 10th
        // becomes the 11th.
        val newEnd = LocalDate.parse(trip.endDate).plusDays(1).toString()
        openTrips(L("Extend"))
        click(L("Extend"))
        waitFor(LT("app.trips.confirmExtend"))
        compose.onNodeWithText(L("New end date")).performTextClearance()
        compose.onNodeWithText(L("New end date")).performTextInput(newEnd)
        click(LT("app.trips.confirmExtend"))
        waitFor(LT("app.trips.extended"))
        // One day is added, so the summary must read "Extra days: 1".
        waitFor("${L("Extra days")}: 1")
        click(L("Close"))
        // After Close, the trip list shows the new end after the arrow.
        waitFor("→ $newEnd")
    }
}
