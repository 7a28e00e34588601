/*
 * Drives the sign-in, sign-up, phone-code, second-factor, password-reset and complete-profile
 * flows through the UI, starting signed out from the Profile tab. Each test checks its outcome by
 * waiting for a message or for the signed-in user's name to appear. Codes the backend sends are
 * read off the screen by devCode, which polls the last "Development code" label for a six-digit
 * number. OnboardingTest starts with the onboarding flag cleared and checks that the welcome does
 * not come back once the activity is recreated.
 */
package iq.regago.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Test

/** Sign-in, sign-up and the complete-profile prompt, from the Profile tab's "Sign in". */
class AuthTest : AppHarness() {
    /**
     * Waits for Home first so the tab bar exists. It then waits for "Forgot password?", which only
     * the sign-in form shows, before any field is touched.
     */
    private fun openAuth() {
        waitFor("Home")
        compose.onNodeWithContentDescription(L("Profile")).performClick()
        waitFor(L("Sign in"))
        compose.onNodeWithText(L("Sign in")).performClick()
        waitFor(L("Forgot password?"))
    }

    /**
     * Matches the one editable node whose text equals [label]; onNode throws if none or several
     * match.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * When several nodes share the text, the last one in tree order is tapped.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()

    /** The development code the screen shows, once it differs from [old]. */
    private fun devCode(old: String? = null): String {
        var code: String? = null
        compose.waitUntil(15_000) {
            val nodes = compose.onAllNodesWithText(L("Development code"), substring = true).fetchSemanticsNodes()
            // Takes the six-digit run from the last label's joined text. With old = 123456 the
            // wait goes on until the label shows a different code, so a resent code is not taken
            // for the first.
            code = nodes.lastOrNull()?.let { Regex("\\d{6}").find(it.config[SemanticsProperties.Text].joinToString())?.value }
            code != null && code != old
        }
        // waitUntil only returns once the condition held, so code is set here; on timeout it
        // throws instead.
        return code!!
    }

    private fun signIn(email: String, password: String) {
        type(L("Email"), email)
        type(L("Password"), password)
        click(L("Sign in"))
    }

    @Test
    fun signInWithEmailAndPassword() {
        openAuth()
        signIn("renter@regago.example", "renter123")
        waitFor("Sara Ahmed")
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefused() {
        openAuth()
        // Tapping Sign in with nothing typed must bring up the fill-in message.
        click(L("Sign in"))
        waitFor(L("Please fill in all fields."))
        signIn("renter@regago.example", "wrong-pass")
        waitFor(L("Incorrect email or password."))
    }

    @Test
    fun phoneSignInWithTheCode() {
        openAuth()
        // Switches the form to the phone method; the same text then labels the field typed into
        // next.
        compose.onNodeWithText(L("Phone")).performClick()
        type(L("Phone"), "07501110001")
        click(L("Send code"))
        // With no argument, devCode accepts the first code that shows.
        type(L("Code"), devCode())
        click(L("Verify"))
        waitFor("Sara Ahmed")
    }

    /** Opens sign-up and creates an account with [password]. */
    private fun signUp(password: String) {
        openAuth()
        compose.onNodeWithText(L("Create account")).performClick()
        type(L("Full name"), "Rebin Aziz")
        type(L("Email"), "rebin@regago.example")
        type(L("Password"), password)
        click(L("Create account"))
    }

    @Test
    fun signUpThenConfirmTheEmailWithANewCode() {
        signUp("rebin123")
        // Keeps the first code so that devCode(first) waits for its replacement after "Send a new
        // code"; only the replacement is typed.
        val first = devCode()
        click(L("Send a new code"))
        type(L("Code"), devCode(first))
        click(L("Verify"))
        waitFor("Rebin Aziz")
    }

    @Test
    fun signUpShowsTheServersReasonForARefusedPassword() {
        signUp("abc")
        waitFor("Password must be at least 6 characters")
    }

    @Test
    fun secondFactorSignInRefusesAWrongCode() {
        openAuth()
        signIn("secure@regago.example", "secure123")
        // The valid code is read before the wrong one is tried, so it can still be entered after
        // the refusal.
        val code = devCode()
        type(L("Code"), "000000")
        click(L("Verify"))
        waitFor(L("The code is incorrect or expired."))
        // The wrong code is cleared by finding the field through its current contents; type then
        // finds the field again by its label.
        compose.onNode(hasSetTextAction() and hasText("000000")).performTextClearance()
        type(L("Code"), code)
        click(L("Verify"))
        waitFor("Hana Ali")
    }

    @Test
    fun passwordResetThenSignInWithTheNewPassword() {
        openAuth()
        compose.onNodeWithText(L("Forgot password?")).performClick()
        type(L("Email"), "renter@regago.example")
        click(L("Send code"))
        type(L("Code"), devCode())
        type(L("New password"), "fresh-pass1")
        click(L("Reset password"))
        waitFor(L("Your password was changed. Sign in with the new one."))
        // Signing in right after the reset message must succeed now that the new password is in
        // force.
        click(L("Sign in"))
        waitFor("Sara Ahmed")
    }

    @Test
    fun completeProfilePromptSavesAndGoesAway() {
        openAuth()
        compose.onNodeWithText(L("Phone")).performClick()
        // Unlike the number in phoneSignInWithTheCode, this one leads to the complete-profile
        // prompt once the code is verified.
        type(L("Phone"), "07709998877")
        click(L("Send code"))
        type(L("Code"), devCode())
        click(L("Verify"))
        waitFor(L("Complete your profile"))
        val fields = compose.onAllNodes(hasSetTextAction())
        val n = fields.fetchSemanticsNodes().size
        // The prompt's fields are taken to be the last four editable nodes, filled as first name,
        // last name, birth date and email. With n = 6 these are indices 2 to 5.
        fields[n - 4].performTextInput("Rebin")
        fields[n - 3].performTextInput("Aziz")
        fields[n - 2].performTextInput("1994-02-03")
        fields[n - 1].performTextInput("rebin@regago.example")
        click(L("Save"))
        // Waits for the prompt to close before checking that the saved name shows.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(L("Complete your profile")).fetchSemanticsNodes().isEmpty() }
        waitFor("Rebin Aziz")
    }
}

/** The first-launch welcome, on a fresh install. */
class OnboardingTest : AppHarness() {
    /**
     * Makes the harness store hasOnboarded as false before launch, as on a fresh install.
     */
    override val onboarded = false

    @Test
    fun showsOnFirstLaunchOnly() {
        waitFor(L("Get started"))
        // Picking Arabic must switch the welcome's text at once, which the Arabic heading
        // confirms.
        compose.onNodeWithText("العربية").performClick()
        waitFor("مرحباً بك في RêgaGo")
        compose.onNodeWithText(L("Get started")).performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText(L("Get started")).fetchSemanticsNodes().isEmpty() }
        // Recreating the activity reruns its start. The welcome staying away shows that the flag
        // written by Get started survived.
        compose.activityRule.scenario.recreate()
        waitFor(L("Home"))
        compose.onAllNodesWithText(L("Get started")).assertCountEquals(0)
    }
}
