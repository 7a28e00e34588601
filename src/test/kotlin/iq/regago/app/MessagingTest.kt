/*
 * Drives the notification, messaging and concierge screens through Compose finders, then checks
 * the backend through Api.service, so a passing test shows that a change was stored and not only
 * drawn. Screens are reached through openFromProfile or a tab icon, and send types into the page's
 * single text field. One test holds Db's lock so that a send request stays unfinished while more
 * text is typed.
 */
package iq.regago.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import iq.regago.stub.Db
import iq.regago.stub.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Test

/** Notifications, messages and the concierge, signed in as the seeded renter (Sara Ahmed). */
class MessagingTest : AppHarness() {
    override val signedInAs: String? = "renter@regago.example"

    private fun openFromProfile(row: String) {
        waitFor("Home")
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        waitFor(row)
        compose.onNodeWithText(row).performClick()
    }

    /**
     * Polls for up to 15 seconds until no node contains text, even as a substring; a timeout
     * throws and fails the test.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * onNode needs exactly one text field on the page; the text is appended to it before Send is
     * tapped.
     */
    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription(L("Send")).performClick()
    }

    /** The host accepts [bookingId] through the API, as the host's own client would. */
    private fun hostAccepts(bookingId: String) {
        val host = "host@regago.example"
        val token = runBlocking { Api.service.login(LoginReq(host, StubServer.passwordOf(host))) }.token
        val body = """{"bookingId":"$bookingId","action":"accept"}""".toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("${StubServer.url}/api/owner/bookings/decision")
            .header("Authorization", "Bearer $token").post(body).build()
        // use closes the response; a non-2xx status fails the test before any UI step runs.
        OkHttpClient().newCall(req).execute().use { assertTrue(it.isSuccessful) }
    }

    @Test
    fun bookingDecisionNotificationShowsAndOpensItsCar() {
        // The booking is made as the renter, so the host's acceptance produces the renter's
        // notification checked below.
        val booking = runBlocking { Api.service.createBooking(BookingReq("c3", "2031-03-01", "2031-03-03")) }
        hostAccepts(booking.id)
        openFromProfile(L("Notifications"))
        waitFor("Mercedes-Benz S-Class 2023")
        // onFirst is needed because the substring can match several nodes; the tapped notification
        // must open its car page, which is recognised by the daily rate.
        compose.onAllNodesWithText("Mercedes-Benz S-Class 2023", substring = true).onFirst().performClick()
        waitFor(Money.format("250000") + "/" + L("day"))
    }

    @Test
    fun markAllReadAndDeleteStickOnTheServer() {
        openFromProfile(L("Notifications"))
        waitFor("Deal of the week")
        compose.onNodeWithText(L("Mark all read")).performClick()
        gone(L("Mark all read"))
        // Only the Delete icon inside that notification's card matches; other cards share the same
        // content description.
        compose.onNode(hasContentDescription(L("Delete")) and hasAnyAncestor(hasText("Deal of the week"))).performClick()
        gone("Deal of the week")
        // Fails if any notification is still unread or the deleted one remains, so both actions
        // must have reached the server.
        assertTrue(runBlocking { Api.service.notifications() }.data.none { !it.read || it.title == "Deal of the week" })
    }

    @Test
    fun messagesOpenAConversation() {
        openFromProfile(L("Messages"))
        waitFor("Karwan Aziz")
        compose.onNodeWithText("Yes, it is. Send a request", substring = true).assertExists()
        compose.onNodeWithText("Karwan Aziz").performClick()
        waitFor("Hi, is the Land Cruiser free next week?")
    }

    @Test
    fun messageTheOwnerFromTheCarPageAndReply() {
        waitFor("Toyota Corolla 2022")
        compose.onAllNodesWithText("Toyota Corolla 2022").onFirst().performClick()
        waitFor(Money.format("45000") + "/" + L("day"))
        // Scrolls the first scrollable node so the Message button enters the tree before it is
        // looked up.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(L("Message")))
        compose.onNodeWithText(L("Message")).performClick()
        waitFor("Hi, is the Land Cruiser free next week?")
        send("Can I pick it up at 9?")
        waitFor("Can I pick it up at 9?")
        // The server's copy of thread cv1 must end with the text just sent.
        assertTrue(runBlocking { Api.service.thread("cv1") }.messages.last().body == "Can I pick it up at 9?")
        // A reply typed while the last one is still sending (the stand-in held) stays, to be sent next.
        synchronized(Db) {
            send("Or at 10?")
            compose.onNode(hasSetTextAction()).performTextInput("Or at 11?")
        }
        waitFor("Or at 10?")
        compose.onNodeWithContentDescription(L("Send")).performClick()
        // Passes only once the text that waited in the field has become the thread's last message,
        // sent after the first reply.
        compose.waitUntil(15_000) { runBlocking { Api.service.thread("cv1") }.messages.last().body == "Or at 11?" }
    }

    @Test
    fun conciergeAnswersACityQuestionAndHandsOffToTheOwner() {
        waitFor("Home")
        compose.onNodeWithContentDescription(L("Concierge")).performClick()
        send("Any SUV in Sulaymaniyah?")
        waitFor("Kia Sportage 2020")
        compose.onAllNodesWithText("Kia Sportage 2020").onFirst().performClick()
        waitFor(Money.format("60000") + "/" + L("day"))
        // The back press must run on the UI thread; it returns to the concierge chat, so the next
        // question joins the same conversation.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        send("Can I talk to the owner?")
        waitFor(L("Talk to the owner"))
        compose.onNodeWithText(L("Talk to the owner")).performClick()
        waitFor("Layla Hassan")
    }

    @Test
    fun conciergeAnswersInTheAppLanguage() {
        waitFor("Home")
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("العربية"))
        compose.onNodeWithText("العربية").performClick()
        compose.onNodeWithContentDescription(L("Concierge")).performClick()
        send("سيارة في أربيل")
        // Only the concierge's reply can show the question followed by a full stop, so a match
        // shows that it answered in the chosen language.
        waitFor("سيارة في أربيل.")
    }
}
