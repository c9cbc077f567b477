/*
 * Tests the schedule and profile screens from the main activity against a stub backend. Each test
 * picks a gym, and usually signs in, through the Koin interactors before opening a
 * bottom-navigation tab. Shared helpers open a tab inside an activity scenario, read the
 * navigation controller, find the schedule row of a given visit and wait for a new alert dialog.
 * Expectations come from the backend's seeded tables, read with helpers such as visitStart,
 * visitEnd and endedWaitlistPlace, so they follow the seed rather than fixed counts. The last
 * three tests check rules beneath the screens: what a signed-out profile hides, how gym settings
 * are cached, and how a refused save is reported.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.stopAppThenBackend
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.weldaza.fma.views.MainActivity
import credentials.CredentialsManager
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend
import stubs.backend.endedWaitlistPlace
import stubs.backend.visitEnd
import stubs.backend.visitStart

/**
 * From the app's start: a schedule row opens its class, the member card is that of whom the app acts for (the
 * location's phone format and barcode type) and is offered only with a check-in id, the rating dialogs draw five
 * stars, and the profile editor tells a refused save.
 */
@RunWith(AndroidJUnit4::class)
class ProfileClassAndMemberCardTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * Sets the gym first, then signs in, both blocking; passing signIn false leaves the app signed
     * out, and a second call switches gym.
     */
    private fun select(gymId: Long, signIn: Boolean = true) = runBlocking {
        GlobalContext.get().get<SetSelectedGymId>()(gymId)
        if (signIn) GlobalContext.get().get<SignIn>()()
    }

    /**
     * The test runs inside onActivity on the main thread, and the scenario is closed once it
     * returns, so every check must happen inside test.
     */
    private fun openTab(tab: Int, test: (MainActivity) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tab
                test(activity)
            }
        }
    }

    /**
     * The nav host's controller, used to read which destination is shown and the arguments it was
     * given.
     */
    private fun nav(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    /** The row of the schedule's visit [visitId], once listed (the signed-in list can also hold classes booked today). */
    private fun scheduleRow(activity: MainActivity, visitId: Long): View {
        // Items can arrive after the first rows are drawn, so the index is awaited separately and
        // the row is found by visit id, not by position.
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.scheduleList)?.takeIf { it.childCount > 0 } }
        val adapter = list.adapter as ProfileScheduleVisitAdapter
        // The safe cast skips any item that is not a Visit.
        val index = waitFor {
            (0 until adapter.itemCount).firstOrNull { (adapter.getItem(it) as? ScheduleItem2.Visit)?.visitEntity?.siteVisitId == visitId }
        }
        // Scrolled first, because findViewHolderForAdapterPosition gives null for a row that is
        // not laid out, and waitFor retries until it is.
        list.scrollToPosition(index)
        return waitFor { list.findViewHolderForAdapterPosition(index)?.itemView }
    }

    /**
     * Skips after, so a dialog that is still recorded as the latest is not taken for the new one.
     */
    private fun latestDialog(after: AlertDialog? = null) = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== after } }

    /** The bar shows exactly its five stars: its width is five of its star tiles, not the dialog's width. */
    private fun assertFiveStars(dialog: AlertDialog, rating: Float) {
        val stars = dialog.findViewById<RatingBar>(R.id.rateReviewStars)!!
        // Layer 0 of the progress drawable is one star tile; with a 48 px tile, for example, the
        // bar's content width must be 240 px.
        val tile = (stars.progressDrawable as android.graphics.drawable.LayerDrawable).getDrawable(0).intrinsicWidth
        assertEquals(5, stars.numStars)
        assertEquals(5 * tile, stars.width - stars.paddingLeft - stars.paddingRight)
        assertEquals(rating, stars.rating)
    }

    @Test
    fun everySeededClassRowOfTheScheduleOpensItsClassScreen() {
        select(7001)
        // The schedule lists the seven soonest upcoming visits: before 10:00 a class booked in four days comes eighth.
        val notListed = backend.table("visits")
            .filter { it.get("identityUserId").asString == "u-100" && !it.get("cancelled").asBoolean && backend.visitEnd(it).isAfter(Instant.now()) }
            .sortedBy { backend.visitStart(it) }.drop(7)
        openTab(R.id.menuSchedule) { activity ->
            // A waitlist place whose class has ended is no longer listed.
            backend.table("visits").filter { it.has("classInstanceId") && it.get("identityUserId").asString == "u-100" && !backend.endedWaitlistPlace(it) && it !in notListed }.forEach { visit ->
                scheduleRow(activity, visit.get("siteVisitId").asLong).performClick()
                // Each row must reach the class details with that visit's classInstanceId, and
                // show the class name, before going back for the next row.
                waitFor { nav(activity).currentDestination?.id?.takeIf { it == R.id.classDetailFragment } }
                assertEquals(visit.get("classInstanceId").asLong, nav(activity).currentBackStackEntry!!.arguments!!.getLong("classInstanceId"))
                waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text == visit.get("name").asString && it.isShown } }
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    @Test
    fun theMemberCardIsTheFamilyMembersInTheLocationsPhoneFormatAndBarcodeType() {
        // Bayview's check-in barcodes are EAN-13; Finn's check-in id is 4006381 and his phone 0871234567.
        select(7003)
        openTab(R.id.navigationProfile) { activity ->
            waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Ada Byrne") } }.performClick()
            waitFor { activity.findViewById<RecyclerView>(R.id.userList)?.takeIf { it.childCount == 3 } }.getChildAt(1).performClick()
            waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Finn Byrne") } }
            // Awaited as visible, since the card row is offered only once the acting member's
            // details allow it.
            waitFor { activity.findViewById<View>(R.id.profileMemberCardRow)?.takeIf { it.isVisible } }.performClick()

            // The check-in id 4006381 is padded with leading zeros to the thirteen digits EAN-13
            // needs, giving 0000004006381.
            assertEquals("0000004006381", waitFor { activity.findViewById<TextView>(R.id.text_view_identity_check_in)?.text?.toString()?.takeIf { it.isNotEmpty() } })
            assertEquals("Finn Byrne", activity.findViewById<TextView>(R.id.name).text.toString())
            assertEquals("finn@example.com", activity.findViewById<TextView>(R.id.email).text.toString())
            // 0871234567 is grouped three, three and four as 087 123 4567.
            assertEquals("087 123 4567", activity.findViewById<TextView>(R.id.phone_number_formatted).text.toString())
            val bitmap = waitFor { activity.findViewById<ImageView>(R.id.barcode_image_view).drawable as? BitmapDrawable }.bitmap
            // Copies the pixels out as ARGB ints for ZXing's RGBLuminanceSource.
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // Read as EAN-13 only (a reader also taking UPC-A names a leading-zero EAN-13 so); Code 128 would not read.
            val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.EAN_13)))
            assertEquals(BarcodeFormat.EAN_13, read.barcodeFormat)
            assertEquals("0000004006381", read.text)
        }
    }

    @Test
    fun bothRatingDialogsDrawFiveStarsFilledAsRated() {
        select(7001)
        openTab(R.id.menuSchedule) { activity ->
            // Boxfit (visit 9103), a past visit, is not rated yet.
            scheduleRow(activity, 9103).findViewById<Button>(R.id.visitAction).performClick()
            val rate = latestDialog()
            // Set directly on the bar; the looper then runs so layout gives the bar its width
            // before it is measured.
            rate.findViewById<RatingBar>(R.id.rateReviewStars)!!.rating = 4f
            ShadowLooper.idleMainLooper()
            assertFiveStars(rate, 4f)
            rate.dismiss()

            activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
            waitFor { activity.findViewById<View>(R.id.profileReviewsRow) }.performClick()
            val reviews = waitFor { activity.findViewById<RecyclerView>(android.R.id.list)?.takeIf { it.childCount > 0 } }
            waitFor { reviews.findViewHolderForAdapterPosition(0)?.itemView }.performClick()
            // after = rate keeps the dismissed rating dialog, which may still be recorded as the
            // latest, from being taken for the details dialog.
            val details = latestDialog(after = rate)
            ShadowLooper.idleMainLooper()
            // The details dialog must show the rating stored in the reviews table for visit 9101.
            assertFiveStars(details, backend.table("reviews").first { it.get("siteVisitId").asLong == 9101L }.get("rating").asFloat)
        }
    }

    // The rules the jobs rest on.

    @Test
    fun signedOutTheProfileTabOffersNoneOfTheClientsRows() {
        select(7001, signIn = false)
        openTab(R.id.navigationProfile) { activity ->
            waitFor { activity.findViewById<View>(R.id.profileUserRow)?.takeIf { !it.isVisible } }
            repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            val rows = listOf(R.id.profileUserRow, R.id.profileEditRow, R.id.profileWaiverRow, R.id.profileReviewsRow, R.id.profileMemberCardRow)
            // Comparing the list of visible ids makes a failure name the rows that wrongly show.
            assertEquals(emptyList<Int>(), rows.filter { activity.findViewById<View>(it).isVisible })
        }
    }

    @Test
    fun theLocationsBarcodeTypeOutlivesTheCacheAndItsCountryReachesTheLegacySettings() = runBlocking {
        select(7003)
        val settings = GlobalContext.get().get<GetGymSettings>()
        // The first read comes from the backend and is stored; the second is the stored one.
        assertEquals("EAN_13", settings.asSuspending().barcodeType)
        assertEquals("EAN_13", settings.asSuspending().barcodeType)
        // The location's country, IE, is also written to the location settings kept by
        // CredentialsManager.
        assertEquals("IE", CredentialsManager.getInstance(ApplicationProvider.getApplicationContext()).getLocationSettings()!!.locationCountryCode)
        select(7001, signIn = false)
        // Gym 7001 gives no barcode type, so the EAN_13 stored for 7003 must not be returned after
        // the switch.
        assertNull(settings.asSuspending().barcodeType)
    }

    @Test
    fun aSaveRefusedForItsFieldsShowsTheRefusal() {
        select(7001)
        val editor = Intent(ApplicationProvider.getApplicationContext(), EditProfileActivity::class.java)
        ActivityScenario.launch<EditProfileActivity>(editor).onActivity { activity ->
            waitFor { activity.findViewById<View>(R.id.editProfileForm).takeIf { it.visibility == View.VISIBLE } }
            activity.findViewById<EditText>(R.id.editBirthDate).setText("12/04/1991")
            activity.findViewById<View>(R.id.editProfileSave).performClick()
            // The status reads Saving… while the request runs, so the wait skips that text to
            // reach the outcome: the refusal, prefixed with Could not save.
            assertEquals("Could not save: This doesn't look right",
                waitFor { activity.findViewById<TextView>(R.id.editProfileStatus).text.toString().takeIf { it != "Saving…" } })
        }
    }
}
