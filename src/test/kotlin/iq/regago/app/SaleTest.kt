/*
 * Tests the cars-for-sale section while signed in as the host: browsing and filtering ads, the ad
 * page's dial action, and posting ads with gallery, camera or unreadable photos. startAd fills
 * every required field except the title, so each test either sets the title or checks that it is
 * refused. Picker and camera results are answered through Robolectric's activity shadow, and
 * stored ads are read from Db under its lock.
 */
package iq.regago.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import iq.regago.stub.Db
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

class SaleTest : AppHarness() {
    override val signedInAs: String? = "host@regago.example"

    private fun openSaleList() {
        waitFor("Cars for sale")
        // By its click action: Home's card may sit under the floating tab bar.
        compose.onAllNodesWithText("Cars for sale")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Sell your car")
    }

    /**
     * Unlike a substring check, this waits for up to 15 seconds until no node shows exactly text.
     */
    private fun gone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Finds the one text field whose label contains label, scrolls it into view and appends value.
     */
    private fun type(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performScrollTo().performTextInput(value)

    /** Opens the form, picks [photo] from the gallery and fills the required fields but the title. */
    private fun startAd(photo: Uri?) {
        openSaleList()
        compose.onNodeWithText("Sell your car").performClick()
        waitFor("Add photos")
        if (photo != null) {
            compose.onNodeWithText("Add photos").performClick()
            val shadow = shadowOf(compose.activity)
            val picked = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.action)
            // Robolectric recorded the picker intent instead of starting it; answering RESULT_OK
            // with photo as the data hands that image to the form.
            shadow.receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(photo))
        }
        type("Make (Toyota)", "Kia")
        type("Model (Corolla)", "Rio")
        type("Year", "2020")
        type("Asking price", "9000000")
    }

    private fun submit() = compose.onNodeWithText("Submit ad").performScrollTo().performClick()

    @Test
    fun listShowsTheAdsAndNarrowsByCityAndText() {
        openSaleList()
        waitFor("Toyota Camry 2018")
        waitFor("Nissan Patrol 2016")
        // Tapping the first node that reads Erbil narrows the list to that city's ads.
        compose.onAllNodesWithText("Erbil")[0].performClick()
        gone("Nissan Patrol 2016")
        waitFor("1 vehicles found")
        compose.onNodeWithText("Toyota Camry 2018").assertExists()
        compose.onNodeWithText("Any").performClick()
        // Any clears the city filter, and the search text matches regardless of case, since patrol
        // finds a title written Patrol.
        compose.onNode(hasSetTextAction()).performTextInput("patrol")
        waitFor("Nissan Patrol 2016")
        gone("Toyota Camry 2018")
    }

    @Test
    fun adPageShowsPriceAndSellerAndDialsTheSeller() {
        openSaleList()
        waitFor("Toyota Camry 2018")
        compose.onNodeWithText("Toyota Camry 2018").performClick()
        waitFor("Sara Ahmed")
        compose.onNodeWithText("18,500 USD").assertExists()
        compose.onNodeWithText("Negotiable").assertExists()
        compose.onNodeWithText("Call seller").performScrollTo().performClick()
        // ACTION_DIAL only opens the dialer with the number filled in; the test reads the intent
        // that Robolectric recorded.
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+9647501110001", dial.dataString)
    }

    @Test
    fun postingAnAdWithAPhotoShowsTheOrder() {
        val photo = Uri.parse("content://iq.regago.test/car.jpg")
        // Gives the URI a readable three-byte stream, so the photo upload can succeed.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(byteArrayOf(1, 2, 3)) }
        startAd(photo)
        type("e.g. 2019", "Kia Rio 2020")
        compose.onNodeWithText("Boost").performScrollTo().performClick()
        submit()
        waitFor("Your ad was submitted")
        // The listing fee (10,000) plus the Boost package (15,000).
        compose.onNodeWithText("25,000 IQD").assertExists()
        compose.onNodeWithText("ZainCash").assertExists()
        compose.onAllNodesWithText("Some photos could not be uploaded.").assertCountEquals(0)
        // The newest car in the backend's store is the ad just posted, and it must hold exactly
        // one photo.
        assertEquals(1, synchronized(Db) { Db.s.cars.last().photos.size })
    }

    @Test
    fun aCameraPhotoIsUploadedWithTheAd() {
        startAd(null)
        compose.onNodeWithText("Take photo").performScrollTo().performClick()
        val shadow = shadowOf(compose.activity)
        val shot = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The camera is told to write to a FileProvider URI that points into the app's cache.
        val out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("iq.regago.app.fileprovider", out.authority)
        // Writing bytes to cache/camera under the URI's last path segment does what the camera app
        // would: it fills the file behind the output URI.
        File(File(compose.activity.cacheDir, "camera"), out.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // The capture reports through the output file, so the result carries no data intent.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null)
        type("e.g. 2019", "Kia Rio 2020")
        submit()
        waitFor("Your ad was submitted")
        assertEquals(1, synchronized(Db) { Db.s.cars.last().photos.size })
    }

    @Test
    fun aMissingTitleIsRefused() {
        startAd(null)
        submit()
        // startAd leaves the title empty, so submitting must be refused with this message and show
        // no confirmation.
        waitFor(MISSING_TITLE)
        compose.onAllNodesWithText("Your ad was submitted").assertCountEquals(0)
    }

    @Test
    fun anUnreadablePhotoIsReportedAfterTheAdIsPosted() {
        // No stream is registered for this URI, so reading the photo fails; the ad is still posted
        // and the failure is reported.
        startAd(Uri.parse("content://iq.regago.test/missing.jpg"))
        type("e.g. 2019", "Kia Rio 2020")
        submit()
        waitFor("Your ad was submitted")
        compose.onNodeWithText("Some photos could not be uploaded.").assertExists()
    }

    @Test
    fun aClosedSaleSectionIsReported() {
        openSaleList()
        // Sales are closed after the list has opened, so the closed state must be caught when Sell
        // your car is tapped.
        synchronized(Db) { Db.s.config.saleEnabled = false }
        compose.onNodeWithText("Sell your car").performClick()
        waitFor("Posting new cars for sale is temporarily closed")
        compose.onAllNodesWithText("Submit ad").assertCountEquals(0)
    }

    private companion object {
        const val MISSING_TITLE = "Please fill in: title"
    }
}
