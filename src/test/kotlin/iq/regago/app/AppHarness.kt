package iq.regago.app

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import iq.regago.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Base of the app's tests: the stand-in backend runs in-process, reset to its seed data, Api.HOST
 * points at it, and MainActivity starts as Android starts it, past onboarding and signed in as
 * [signedInAs] (a seeded user's email) where one is named.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppHarness {
    protected open val signedInAs: String? = null
    protected open val onboarded = true
    protected open val backendDown = false

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("regago.host", StubServer.url)
            StubServer.reset()
            StubServer.down = backendDown
            val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("regago", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("hasOnboarded", onboarded).commit()
            signedInAs?.let { email ->
                runBlocking { AuthState(prefs).signIn(Api.service.login(LoginReq(email, StubServer.passwordOf(email)))) }
            }
        }
    }).around(compose)

    /** Waits until a node with [text] (a substring) shows. */
    fun waitFor(text: String, timeoutMs: Long = 30_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
