/*
 * Covers the host side as the seeded host: dashboard earnings and vehicles, accepting and
 * completing trips, cashing out, receipts, subscription plans and publishing a listing. It also
 * covers a host not yet approved and identity verification for the renter. Every test enters
 * through a Profile entry with openFromProfile. Loaded content is awaited with this file's
 * scrollTo and gone, which retry or poll for up to 15 seconds and match substrings. VerifyTest
 * answers the screen's document picker itself by handing back a registered content Uri.
 */
package iq.regago.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import iq.regago.stub.StubServer
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/** Opens a Profile entry from the tab bar. */
private fun AppHarness.openFromProfile(entry: String) {
    // Waits for the Home tab text, meaning the tab bar is up, before going to Profile.
    waitFor("Home")
    compose.onNodeWithContentDescription(L("Profile")).performClick()
    waitFor(entry)
    compose.onNodeWithText(entry).performClick()
}

/** Scrolls the page's list to [text], once it has loaded. */
private fun AppHarness.scrollTo(text: String) = compose.waitUntil(15_000) {
    // Unlike BrowsingTest's scrollTo, this one retries until the scroll succeeds, because the list
    // or row may still be loading. It also matches [text] as a substring.
    runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
}

private fun AppHarness.gone(text: String) = compose.waitUntil(15_000) {
    // Matches substrings, so a label inside longer text still counts as shown.
    compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
}

class HostingTest : AppHarness() {
    override val signedInAs = "host@regago.example"

    @Test
    fun dashboardShowsEarningsAndVehicles() {
        openFromProfile("Switch to Hosting")
        waitFor("875,000 IQD") // the three completed trips
        waitFor("135,000 IQD") // the one not cashed out yet
        scrollTo("Mercedes-Benz S-Class")
        // Both a car and an equipment item must appear among the host's vehicles.
        scrollTo("Caterpillar 320")
    }

    @Test
    fun acceptARequestAndCompleteAStartedTrip() {
        openFromProfile("Switch to Hosting")
        waitFor(LT("app.owner.accept"))
        compose.onNodeWithText(LT("app.owner.accept")).performClick()
        // Accepting the request removes its Decline button, which shows the request was answered.
        gone(LT("app.owner.decline"))
        scrollTo(LT("app.owner.completeTrip"))
        compose.onNodeWithText(LT("app.owner.completeTrip")).performClick()
        gone(LT("app.owner.completeTrip"))
        scrollTo(LT("app.owner.confirmedEarnings"))
        // With 875,000 already confirmed on the dashboard, adding 450,000 gives this total.
        waitFor("1,325,000 IQD") // the Mustang's 450,000 joins the confirmed earnings
    }

    @Test
    fun cashOut() {
        openFromProfile("Switch to Hosting")
        waitFor("Cash out")
        compose.onNodeWithText("Cash out").performClick()
        waitFor("Cash-out requested — awaiting payment")
        // Once the cash-out is requested, the Cash out button goes away.
        gone("Cash out")
    }

    @Test
    fun openAReceipt() {
        openFromProfile("Switch to Hosting")
        scrollTo("RCP-0001")
        compose.onNodeWithText("RCP-0001").performClick()
        waitFor(LT("app.receipt.title"))
        // The receipt must show its payment reference and amount.
        waitFor("FIB-88213")
        waitFor("740,000 IQD")
    }

    private fun openPlans() {
        openFromProfile("Switch to Hosting")
        waitFor(LT("app.sub.title"))
        compose.onNodeWithText(LT("app.sub.title")).performClick()
        // A plan's benefit text marks the plans as loaded.
        waitFor("Only 5% platform commission")
    }

    @Test
    fun subscribeToAPlan() {
        // This is set before the plans open, so the subscription started by the tap gets paid.
        StubServer.payNextSubscription("host@regago.example")
        openPlans()
        compose.onAllNodesWithText(LT("app.sub.subscribe")).onFirst().performClick()
        waitFor(LT("app.sub.current"))
        // The plan just bought shows as current and its button goes, leaving one of the two
        // Subscribe buttons.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(LT("app.sub.subscribe")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun anUnpaidSubscriptionLeavesThePlansAsTheyWere() {
        openPlans()
        compose.onAllNodesWithText(LT("app.sub.subscribe")).onFirst().performClick()
        // Without the payment set up, both Subscribe buttons stay and no plan is marked current.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(LT("app.sub.subscribe")).fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText(LT("app.sub.current")).assertCountEquals(0)
    }

    @Test
    fun publishAListing() {
        openFromProfile("Switch to Hosting")
        waitFor(LT("app.list.navTitle"))
        compose.onNodeWithText(LT("app.list.navTitle")).performClick()
        waitFor(LT("app.list.publish"))
        compose.onNodeWithText(LT("app.list.publish")).performClick()
        // Publishing the empty form is refused with the required-fields message.
        waitFor("Please fill in the title, make and a daily price.")
        compose.onNodeWithText(LT("app.list.titleField")).performTextInput("2021 Kia Rio — Erbil")
        compose.onNodeWithText(LT("app.list.make")).performTextInput("Kia")
        compose.onNodeWithText(LT("app.list.model")).performTextInput("Rio")
        compose.onNodeWithText(LT("app.list.dailyPrice")).performTextInput("40000")
        compose.onNodeWithText(LT("app.list.publish")).performScrollTo().performClick()
        // The new listing must appear in the host's list, found by substring.
        scrollTo("Kia Rio")
    }
}

class HostingUnapprovedTest : AppHarness() {
    override val signedInAs = "pending@regago.example"

    @Test
    fun anUnapprovedHostIsRefused() {
        openFromProfile("Switch to Hosting")
        waitFor(LT("app.list.navTitle"))
        compose.onNodeWithText(LT("app.list.navTitle")).performClick()
        waitFor(LT("app.list.publish"))
        compose.onNodeWithText(LT("app.list.titleField")).performTextInput("2021 Kia Rio")
        compose.onNodeWithText(LT("app.list.make")).performTextInput("Kia")
        compose.onNodeWithText(LT("app.list.dailyPrice")).performTextInput("40000")
        compose.onNodeWithText(LT("app.list.publish")).performScrollTo().performClick()
        // This account's filled-in listing is refused with the approval message instead of being
        // published.
        waitFor("Your host account isn't approved yet.")
    }
}

class VerifyTest : AppHarness() {
    override val signedInAs = "renter@regago.example"

    /** Answers the document picker the screen just opened with a small image. */
    private fun pickImage() {
        // Lets the tap that opens the picker finish, so that its launch is recorded.
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        // nanoTime makes each picked Uri different, so a second pick is not the same document.
        val uri = Uri.parse("content://test/doc-${System.nanoTime()}.jpg")
        // The resolver serves four bytes for that Uri, so the screen has a stream to read.
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)))
        // Delivers RESULT_OK with the Uri as the picker's answer, on the UI thread.
        compose.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    @Test
    fun aPassportIsVerified() {
        openFromProfile(LT("app.verify.navTitle"))
        waitFor("Passport")
        compose.onNodeWithText("Passport").performClick()
        compose.onNodeWithText(LT("app.verify.upload")).performClick()
        pickImage()
        waitFor(LT("app.verify.frontReady"))
        compose.onNodeWithText(LT("app.verify.submit")).performScrollTo().performClick()
        waitFor(LT("app.verify.verifiedTitle"))
        compose.onNodeWithText(LT("app.verify.done")).performClick()
        // Done returns to Profile, where "Switch to Hosting" shows.
        waitFor("Switch to Hosting")
    }

    @Test
    fun anIdCardNeedsItsBack() {
        openFromProfile(LT("app.verify.navTitle"))
        // The document selected on opening needs a back side, so the screen starts with that
        // notice.
        waitFor(LT("app.verify.backNeeded"))
        compose.onAllNodesWithText(LT("app.verify.upload")).onFirst().performClick()
        pickImage()
        waitFor(LT("app.verify.frontReady"))
        // With only the front uploaded, the document is not yet ready.
        compose.onAllNodesWithText(LT("app.verify.docReady")).assertCountEquals(0)
        // The second Upload button is the one for the back side.
        compose.onAllNodesWithText(LT("app.verify.upload"))[1].performScrollTo().performClick()
        pickImage()
        waitFor(LT("app.verify.backReady"))
        waitFor(LT("app.verify.docReady"))
        compose.onNodeWithText(LT("app.verify.submit")).performScrollTo().performClick()
        waitFor(LT("app.verify.verifiedTitle"))
    }
}
