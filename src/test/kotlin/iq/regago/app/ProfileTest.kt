/*
 * Exercises the pages the Profile tab opens: language, appearance, app lock, sign-out, account
 * deletion, personal details, payments and help. Tests open the tab with openProfile, reach rows
 * with tap, which scrolls and then fires the click action, and find inputs with field by the text
 * they show. Results are checked on screen and, where a change must persist, against the backend
 * through Api.service. signInByPhoneOnly replaces the session with a new phone-only account before
 * restarting the activity.
 */
package iq.regago.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBiometricPrompt

/** The Profile tab and the pages it opens, signed in as the seeded renter. */
class ProfileTest : AppHarness() {
    override val signedInAs: String? = "renter@regago.example"

    private fun openProfile() {
        waitFor("Home")
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        waitFor(L("Personal details"))
    }

    /** Scrolls the page's list to [text] and taps it (by its click action: the floating tab bar may cover it). */
    private fun tap(text: String) {
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * hasText matches text a field shows, such as its label, its hint or its current value, so any
     * of these can find it.
     */
    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun arabicShowsArabicTextRightToLeft() {
        openProfile()
        tap("العربية")
        val heading = L("Language")
        // Proves the label really changed language; an untranslated label would make the alignment
        // check below meaningless.
        assertNotEquals("Language", heading)
        waitFor(heading)
        val left = compose.onNodeWithText(heading).fetchSemanticsNode().boundsInRoot.left
        // Right-to-left layout puts the heading's left edge past the middle: on a root 1000 px
        // wide, it must start beyond 500 px.
        assertTrue(left > compose.onRoot().fetchSemanticsNode().size.width / 2)
        // Cities and fuel show their Arabic labels, not the codes.
        compose.onNodeWithContentDescription(L("Bookings")).performClick()
        waitFor("📍 السليمانية")
        compose.onNodeWithContentDescription(L("Home")).performClick()
        waitFor("أربيل")
        compose.onAllNodesWithText("أربيل").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor(L("Petrol"))
    }

    /**
     * Native graphics make view.draw paint real pixels, which the colour checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkAppearanceDarkensThePage() {
        openProfile()
        compose.mainClock.advanceTimeBy(4_000) // past the splash
        fun page(): Int {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Reads the pixel 4 px in from the right edge, a third of the way down the window.
            return bitmap.getPixel(view.width - 4, view.height / 3)
        }
        assertEquals(0xFFF7F7FA.toInt(), page())
        tap(L("Dark"))
        // Polls for up to 5 seconds until the sampled pixel has turned to the dark colour.
        compose.waitUntil(5_000) { page() == 0xFF0E0E10.toInt() }
    }

    @Test
    fun appLockLocksTheNextStartAndTheBiometricPromptUnlocks() {
        openProfile()
        // The app-lock switch is reached as the first toggleable node; the onNode call after it
        // requires that only one exists.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(isToggleable())
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        // Recreating the activity plays the next app start, which must show the lock.
        compose.activityRule.scenario.recreate()
        waitFor(L("Unlock to continue"))
        // The lock takes the taps: the tab under it stays closed.
        compose.onNodeWithContentDescription(L("Search")).performClick()
        // Robolectric's shadow records the BiometricPrompt that the lock shows; a successful
        // authentication is then reported to it.
        compose.waitUntil(5_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitUntil(5_000) { compose.onAllNodesWithText(L("Unlock to continue")).fetchSemanticsNodes().isEmpty() }
        // Personal details showing again proves that Profile, not Search, stayed selected behind
        // the lock.
        waitFor(L("Personal details"))
    }

    @Test
    fun signOut() {
        openProfile()
        tap(L("Sign out"))
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        // After signing out, the Profile tab offers Sign in in place of the account rows.
        waitFor(L("Sign in"))
    }

    @Test
    fun deleteRefusesAWrongPasswordThenDeletesWithTheRightOne() {
        openProfile()
        tap(L("Delete account"))
        field(L("Password")).performTextInput("wrong-pass")
        compose.onNodeWithText(L("Delete")).performClick()
        // The server answers a wrong password with 403 invalid_password, which the page shows as
        // this message.
        waitFor(L("That password is incorrect."))
        field(L("Password")).performTextReplacement("renter123")
        compose.onNodeWithText(L("Delete")).performClick()
        waitFor("Home")
        val login = runBlocking { runCatching { Api.service.login(LoginReq("renter@regago.example", "renter123")) } }
        // The DELETE account route removes the user, so logging in with the old credentials must
        // now throw.
        assertTrue(login.isFailure)
    }

    @Test
    fun personalDetailsSave() {
        openProfile()
        tap(L("Personal details"))
        waitFor("renter@regago.example")
        // The address field is found by its current seeded value, which is then replaced.
        field("60m Street").performTextReplacement("Gulan Street 12")
        tap(LT("app.city.DUHOK"))
        tap(L("Save changes"))
        waitFor(L("Saved"))
        val p = runBlocking { Api.service.profile() }
        // The server trims the address and stores the city as its upper-case code, as the POST
        // account route does.
        assertEquals("Gulan Street 12" to "DUHOK", p.address to p.city)
    }

    /** Restarts signed in as a new phone-only account: no email, no password. */
    private fun signInByPhoneOnly() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("regago", Context.MODE_PRIVATE)
        runBlocking {
            val code = Api.service.requestOtp(OtpReq("+9647509990009")).devCode!!
            // verify-otp creates a phone-only account on first use; signIn stores that session in
            // the regago preferences before the restart below.
            AuthState(prefs).signIn(Api.service.verifyOtp(VerifyOtpReq("+9647509990009", code)))
        }
        compose.activityRule.scenario.recreate()
        waitFor(L("Later"))
        compose.onNodeWithText(L("Later")).performClick() // the complete-profile prompt
    }

    @Test
    fun aTakenEmailIsRefused() {
        signInByPhoneOnly()
        openProfile()
        tap(L("Personal details"))
        // With no email set yet, the field is found by its hint; the host already owns this
        // address, so the server answers 409 email_taken.
        field("you@example.com").performTextInput("host@regago.example")
        tap(L("Save changes"))
        waitFor(L("That email is already registered."))
    }

    @Test
    fun anAccountWithoutPasswordDeletesWithTheEmailedCode() {
        signInByPhoneOnly()
        openProfile()
        tap(L("Delete account"))
        // An account without a password is offered an emailed code in place of a password field.
        waitFor(L("Send code"))
        compose.onNodeWithText(L("Send code")).performClick()
        waitFor(L("Code from email"))
        val code = runBlocking { Api.service.deleteCode() }.devCode!! // the latest code, as the email would carry it
        field(L("Code from email")).performTextInput(code)
        // The token is kept before deleting and restored afterwards, to check that the old token
        // no longer works.
        val token = Session.token
        compose.onNodeWithText(L("Delete")).performClick()
        waitFor("Home")
        Session.token = token
        // DELETE account also drops the user's tokens, so the profile call with the restored token
        // must fail.
        assertTrue(runBlocking { runCatching { Api.service.profile() } }.isFailure)
    }

    @Test
    fun paymentMethodsListed() {
        openProfile()
        tap(L("Payment methods"))
        waitFor("ZainCash")
        waitFor("Cash on delivery")
        waitFor(L("These are the payment methods accepted for bookings."))
    }

    @Test
    fun helpShowsTheFaqAndSupportRows() {
        openProfile()
        tap(L("Help & support"))
        waitFor(L("How do I pay?"))
        waitFor(L("WhatsApp us"))
        waitFor(L("Email us"))
    }
}
