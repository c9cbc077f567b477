/*
 * Runs the Profile tab's "My reviews" list and "Member card" screen inside a launched
 * MainActivity, against a StubBackend started fresh for each test. Before each test the client is
 * signed in and gym 7001 is selected, both blocking, so they finish before any activity launches.
 * Each test opens a profile row and then polls views with waitFor until the asynchronous loads
 * settle. It then checks both what the screen shows and what the backend's tables hold, and some
 * tests change the backend's data mid-test.
 */
package com.weldaza.fma.feature.reviews

import com.weldaza.fma.stopAppThenBackend
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import com.weldaza.fma.views.adapters.ReviewsAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend

/** The Profile tab's "My reviews" (paged list, update, delete) and "Member card" (barcode, client details), from the app's start. */
@RunWith(AndroidJUnit4::class)
class ProfileReviewsAndMemberCardTest {
    /**
     * One backend per test: storedReview reads its reviews table, and the withdrawn-id test edits
     * its data while the activity is open.
     */
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        runBlocking { GlobalContext.get().get<SignIn>()() }
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * Selects the Profile tab, waits until the row view [row] exists, clicks it, and then runs
     * [test] on the activity inside onActivity. The scenario is closed by use only after [test]
     * returns.
     */
    private fun openProfileRow(row: Int, test: (MainActivity) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
                waitFor { activity.findViewById<TextView>(row) }.performClick()
                test(activity)
            }
        }
    }

    private fun reviews(list: RecyclerView) = list.adapter as ReviewsAdapter
    /**
     * Only adapter positions of view type 0 are counted, so other row types are skipped and the
     * size is the number of reviews loaded.
     */
    private fun classNames(list: RecyclerView) = (0 until reviews(list).itemCount).mapNotNull {
        if (reviews(list).getItemViewType(it) == 0) reviews(list).getReview(it).className else null
    }

    /**
     * Gives null once the review for [visitId] has been deleted from the backend, which the delete
     * step checks.
     */
    private fun storedReview(visitId: Long) = backend.table("reviews").firstOrNull { it.get("siteVisitId").asLong == visitId }

    @Test
    fun myReviewsPagesOpensUpdatesAndDeletes() = openProfileRow(R.id.profileReviewsRow) { activity ->
        val list = waitFor { activity.findViewById<RecyclerView>(android.R.id.list)?.takeIf { it.adapter?.itemCount == 15 && it.childCount > 0 } }
        assertEquals("Morning Yoga", reviews(list).getReview(0).className)
        assertEquals("Lovely calm class", reviews(list).getReview(0).text)

        // Scrolling near the end asks for the next page: the last 3 of u-100's 18 reviews.
        list.scrollToPosition(14)
        // 15 from the first page plus the 3 left of 18.
        waitFor { classNames(list).takeIf { it.size == 18 } }

        list.scrollToPosition(0)
        // Tapping a review opens the rating dialog; the positive button saves the new stars and
        // text.
        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView }!!.performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        dialog.findViewById<RatingBar>(R.id.rateReviewStars)!!.rating = 3f
        dialog.findViewById<EditText>(R.id.rateReviewText)!!.setText("Calm, but crowded")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { reviews(list).getReview(0).takeIf { it.rating == 3 } }
        // The update must reach the backend's stored review for visit 9101 as well as the
        // on-screen row.
        assertEquals("Calm, but crowded", storedReview(9101)!!.get("text").asString)
        assertEquals("Calm, but crowded", (waitFor { list.findViewHolderForAdapterPosition(0)?.itemView }).findViewById<TextView>(R.id.reviewText).text.toString())

        waitFor { list.findViewHolderForAdapterPosition(0)?.itemView }!!.performClick()
        // getLatestDialog may still return the rating dialog, so the wait continues until a
        // different dialog, the review's details, has appeared.
        val details = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== dialog } }
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Deleting through the neutral button takes the count from 18 to 17, and the removed
        // review is gone both from the top of the list and from the backend.
        waitFor { classNames(list).takeIf { it.size == 17 } }
        assertFalse(reviews(list).getReview(0).id == 9101L)
        assertNull(storedReview(9101))
    }

    @Test
    fun memberCardShowsTheCheckInBarcodeAndTheClientsDetails() {
        openProfileRow(R.id.profileMemberCardRow) { activity ->
            assertEquals("1000153", waitFor { activity.findViewById<TextView>(R.id.text_view_identity_check_in)?.text?.toString()?.takeIf { it.isNotEmpty() } })
            assertEquals("Ada Byrne", activity.findViewById<TextView>(R.id.name).text.toString())
            assertEquals("ada@example.com", activity.findViewById<TextView>(R.id.email).text.toString())
            assertEquals("Dublin", activity.findViewById<TextView>(R.id.city).text.toString())
            // The barcode is drawn on a worker thread and then shown in place of the spinner.
            val barcode = waitFor { activity.findViewById<ImageView>(R.id.barcode_image_view).drawable as? BitmapDrawable }
            // The spinner is hidden once the barcode bitmap is in place.
            assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.member_card_loading_indicator).visibility)
            // The drawn barcode reads back as the check-in id, in the location's format (Code 128 by default).
            val bitmap = barcode.bitmap
            // getPixels fills the array row by row, using the bitmap's width as the stride. ZXing
            // then binarizes the pixels and decodes them, and it throws if no barcode is found.
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
            assertEquals("1000153", read.text)
            assertEquals(BarcodeFormat.CODE_128, read.barcodeFormat)
        }
    }

    @Test
    fun aMemberWhoseCheckInIdIsWithdrawnSeesTheCardWithoutABarcode() {
        // The activity is launched directly, not through openProfileRow, because the backend must
        // change between the row appearing and the row being tapped.
        ActivityScenario.launch(MainActivity::class.java).use { scenario -> scenario.onActivity { activity ->
            activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
            val row = waitFor { activity.findViewById<TextView>(R.id.profileMemberCardRow)?.takeIf { it.isShown } }
            // The site takes the member's check-in id back while the profile is open.
            backend.data.getAsJsonArray("clientCheckInIds").removeAll { it.asJsonObject.get("identityUserId").asString == "u-100" }
            row.performClick()
            // The client's details still load without a check-in id.
            assertEquals("Ada Byrne", waitFor { activity.findViewById<TextView>(R.id.name)?.text?.toString()?.takeIf { it.isNotEmpty() } })
            waitFor { activity.findViewById<android.view.View>(R.id.member_card_loading_indicator).takeIf { it.visibility == android.view.View.GONE } }
            // Once the spinner is gone, no barcode image has been set.
            assertNull(activity.findViewById<ImageView>(R.id.barcode_image_view).drawable)
        } }
    }

    @Test
    fun pagingStopsAfterAShortPage() = openProfileRow(R.id.profileReviewsRow) { activity ->
        val list = waitFor { activity.findViewById<RecyclerView>(android.R.id.list)?.takeIf { it.adapter?.itemCount == 15 && it.childCount > 0 } }
        list.scrollToPosition(14)
        waitFor { classNames(list).takeIf { it.size == 18 } }
        // The second page held 3 (< 15): the end is reached, so scrolling asks for nothing more.
        list.scrollToPosition(17)
        repeat(10) { _ -> waitFor { true }.let { } }
        // 18 = 15 + 3. A third page would have raised this count.
        assertEquals(18, reviews(list).itemCount)
    }
}
