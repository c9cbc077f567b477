/*
 * Drives MainActivity under Robolectric to the schedule tab and checks its RecyclerView of visits
 * against a StubBackend seeded fresh for each test. Setup deletes the bookings and visits whose
 * state depends on the time of day, and picks location 7001 through SetSelectedGymId, so every
 * test sees the same eight rows. openSchedule launches the activity, switches tabs and waits for
 * the filled list. row scrolls a named row into view, and tests click its buttons, answer the
 * AlertDialog shown, and check the rows, the backend's tables or the intents started.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import classdetails.ClassDetailRequest
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend

/** The schedule tab: the selected member's visits, cancelling, livestreams and rating, from the app's start. */
@RunWith(AndroidJUnit4::class)
class ProfileScheduleTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
        // The client's bookings of today's Sunrise Yoga (upcoming or past by the time of day) and of Live Stretch, and
        // the waitlist place in today's Harbour HIIT, are visits too; the schedule here holds the seeded visits only.
        val booked = listOf(70001L, 70002L, 71001L)
        // A class booking is matched by visitId, or by waitlistId for a waitlist place, whichever
        // comes first. The same ids are then removed from visits, so neither the list nor the
        // backend still holds them.
        backend.data.getAsJsonArray("classBookings").removeAll { (it.asJsonObject.get("visitId") ?: it.asJsonObject.get("waitlistId")).asLong in booked }
        backend.data.getAsJsonArray("visits").removeAll { it.asJsonObject.get("siteVisitId").asLong in booked }
        // The location is chosen by the location picker (another screen); here it is chosen through the app's wiring.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * The test body runs inside onActivity, and use closes the scenario afterwards. The list
     * counts as ready only once the adapter has all 8 visits left after setup and at least one row
     * is laid out, so rows can be looked up at once.
     */
    private fun openSchedule(test: (MainActivity, RecyclerView) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuSchedule
                // The view is looked up by id on each try, so it is not needed before the schedule
                // screen exists.
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.scheduleList)?.takeIf { it.adapter?.itemCount == 8 && it.childCount > 0 } }
                test(activity, list)
            }
        }
    }

    /**
     * Names come from the adapter in its order, so rows off screen count too. Every item is cast
     * to ScheduleItem2.Visit, so the list is expected to hold visits only.
     */
    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        ((list.adapter as ProfileScheduleVisitAdapter).getItem(it) as ScheduleItem2.Visit).visitEntity.name
    }

    /** Scrolls to the row of [name] (upcoming first) and gives its view. */
    private fun row(list: RecyclerView, name: String, from: Int = 0): android.view.View {
        // from skips earlier matches. Morning Yoga appears twice, upcoming at index 2 and past at
        // index 5, so from = 5 selects the past one. first throws if no row matches.
        val index = titles(list).withIndex().first { it.index >= from && it.value == name }.index
        list.scrollToPosition(index)
        // The view holder may not exist until the scrolled-to row is laid out, so it is looked up
        // through waitFor.
        return waitFor { list.findViewHolderForAdapterPosition(index)?.itemView }
    }

    private fun text(row: android.view.View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Only an AlertDialog counts; the safe cast gives null for any other latest dialog.
     */
    private fun latestDialog() = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }

    @Test
    fun scheduleListsUpcomingThenPastVisitsWithSpotsWaitlistAndReviews() = openSchedule { _, list ->
        assertEquals(
            listOf("Live HIIT", "Spin Express", "Morning Yoga", "Sports Massage", "Pilates Reformer", "Morning Yoga", "Physio Consultation", "Boxfit"),
            titles(list),
        )
        // With no from argument this is the first Morning Yoga, the upcoming one. It is booked, so
        // it shows its spot and offers cancelling.
        val yoga = row(list, "Morning Yoga")
        assertEquals("with Nora Quinn", text(yoga, R.id.visitStaff))
        assertEquals("Harbour Fitness Quayside", text(yoga, R.id.visitPlace))
        assertEquals("Spot 12", text(yoga, R.id.visitStatus))
        assertEquals("Cancel booking", text(yoga, R.id.visitAction))
        assertEquals("Waitlisted #2", text(row(list, "Spin Express"), R.id.visitStatus))
        assertEquals("Late cancel", text(row(list, "Sports Massage"), R.id.visitAction))
        // The past Morning Yoga already has a five-star review, so its action is editing the
        // review rather than rating.
        val pastYoga = row(list, "Morning Yoga", from = 5)
        assertEquals("Rated 5 of 5", text(pastYoga, R.id.visitStatus))
        assertEquals("Edit review", text(pastYoga, R.id.visitAction))
        // Boxfit is past and has no review, so its action is Rate.
        assertEquals("Rate", text(row(list, "Boxfit"), R.id.visitAction))
    }

    @Test
    fun cancellingAClassRemovesItAndTheBackendForgetsIt() = openSchedule { activity, list ->
        row(list, "Morning Yoga").findViewById<Button>(R.id.visitAction).performClick()
        val dialog = latestDialog()
        assertEquals("Cancel your place in Morning Yoga?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal shows as the adapter dropping from 8 to 7 items; one Morning Yoga, the past
        // one, is left.
        waitFor { titles(list).takeIf { it.size == 7 } }
        assertEquals(1, titles(list).count { it == "Morning Yoga" })
        // The backend keeps visit 9001 and marks it cancelled rather than deleting the row.
        assertTrue(backend.table("visits").first { it.get("siteVisitId").asInt == 9001 }.get("cancelled").asBoolean)
        // The class booking goes too: the class, read again, has its spot back and does not bring the visit back.
        val yoga = runBlocking { GlobalContext.get().get<GetClassDetails>()(ClassDetailRequest(8101, 7001)).first() }
        // Class 8101 at location 7001, read again through GetClassDetails, must come back as
        // Bookable(11) once the cancelled place is released.
        assertEquals(BookingStatus.Bookable(11), yoga.bookabilityState)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Switching to home and back makes the schedule build a new list, which has to load from
        // the backend again.
        nav.selectedItemId = R.id.homeFragment
        nav.selectedItemId = R.id.menuSchedule
        // The new RecyclerView must be a different instance from list and hold 7 items. This
        // proves the reload does not bring the cancelled visit back.
        val again = waitFor { activity.findViewById<RecyclerView>(R.id.scheduleList)?.takeIf { it !== list && it.adapter?.itemCount == 7 } }
        assertEquals(1, titles(again).count { it == "Morning Yoga" })
    }

    @Test
    fun eachVisitsWaitlistFollowsItsOwnLocationsSetting() {
        // Docklands (waitlist off) is chosen; Spin Express is at Quayside (waitlist on), Morning Yoga moves to Docklands.
        backend.table("visits").first { it.get("siteVisitId").asInt == 9001 }.apply {
            // Visit 9001 is moved to location 2 and given a waitlist entry. Its own location has
            // waitlists off, so its row must still show a booking, not a waitlist position.
            addProperty("locationId", 2)
            add("waitlist", JsonParser.parseString("""{"id": 72, "position": 1}"""))
        }
        // Location 7002 is chosen before launch, so the schedule opens with it selected. The
        // expectations show that each row follows its own location's setting, not the selected
        // one.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7002L) }
        openSchedule { _, list ->
            assertEquals("Waitlisted #2", text(row(list, "Spin Express"), R.id.visitStatus))
            assertEquals("Cancel booking", text(row(list, "Morning Yoga"), R.id.visitAction))
        }
    }

    @Test
    fun dialogFollowsCancellability() = openSchedule { activity, list ->
        row(list, "Spin Express").findViewById<Button>(R.id.visitAction).performClick()
        // Spin Express is a waitlist place, so the dialog asks about leaving the waitlist rather
        // than cancelling.
        assertEquals("Leave the waitlist for Spin Express?", latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog is closed without confirming, so nothing is cancelled before the next row is
        // tried.
        latestDialog().dismiss()

        row(list, "Sports Massage").findViewById<Button>(R.id.visitAction).performClick()
        // For Sports Massage, the confirm button itself reads Late cancel, matching the row's
        // action label.
        assertEquals("Late cancel", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        latestDialog().dismiss()

        // Locked: the studio is to be called, on the dialer.
        row(list, "Pilates Reformer").findViewById<Button>(R.id.visitAction).performClick()
        val call = latestDialog()
        assertEquals(
            "This visit can't be cancelled online. Please call the studio at +353 21 555 0303.",
            call.findViewById<TextView>(android.R.id.message)!!.text.toString(),
        )
        // Confirming must start an ACTION_DIAL intent. Its data must equal "tel: " followed by the
        // number shown in the message.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val dial = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel: +353 21 555 0303", dial.data.toString())
    }

    @Test
    fun joiningALivestreamOpensItsLink() = openSchedule { activity, list ->
        row(list, "Live HIIT").findViewById<Button>(R.id.visitLivestream).performClick()
        val opened = waitFor { shadowOf(activity).nextStartedActivity }
        // Only the started intent's data is checked: it must be the class's stream link.
        assertEquals("https://stream.example.com/hiit-8103", opened.data.toString())
    }

    @Test
    fun ratingAPastVisitStoresTheReview() = openSchedule { _, list ->
        row(list, "Physio Consultation").findViewById<Button>(R.id.visitAction).performClick()
        val dialog = latestDialog()
        // Rating and text are set on the dialog's own views, then confirmed with the positive
        // button.
        dialog.findViewById<RatingBar>(R.id.rateReviewStars)!!.rating = 4f
        dialog.findViewById<EditText>(R.id.rateReviewText)!!.setText("Clear plan")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The check waits until the row shows "Rated 4 of 5", and only then reads the backend's
        // reviews table for visit 9102.
        waitFor { text(row(list, "Physio Consultation"), R.id.visitStatus).takeIf { it == "Rated 4 of 5" } }
        val stored = backend.table("reviews").first { it.get("siteVisitId").asInt == 9102 }
        assertEquals("Clear plan", stored.get("text").asString)
    }
}
