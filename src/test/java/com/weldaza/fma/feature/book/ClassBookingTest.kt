/*
 * Drives the class detail screen end to end under Robolectric against a StubBackend started before
 * each test and stopped after it. openClass sets gym 7001, signs in from the More tab, picks a day
 * tab on the Book tab, waits for that day's exact class list and opens one class, then runs the
 * test body inside the activity. Tests press the screen's buttons and Compose nodes, and read the
 * backend's tables both to change seeded rows before launch and to check what the app wrote.
 * Dialogs, toasts, started intents and permission requests are read through Robolectric shadows. A
 * ContentProvider registered under the calendar authority records the events the app inserts.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.stopAppThenBackend
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import android.Manifest
import android.content.pm.PackageManager
import org.robolectric.shadows.ShadowLooper
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import com.weldaza.fma.feature.profile.ProfileScheduleVisitAdapter
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import stubs.backend.StubBackend
import visits.isWaitlisted

/** The class screen's actions from the app's start: book, cancel, the waitlist, check-in and the rest. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ClassBookingTest {
    /**
     * The rule starts no activity itself; each test launches MainActivity through ActivityScenario
     * and uses the rule only to find and tap Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        // A new backend is started for every test, and bookingOf and the table edits all go to
        // this instance.
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /** Signs in on the More tab, then opens the class in [row] of the Book tab's day [day] at gym 7001. */
    private fun openClass(day: Int, names: List<String>, row: Int = 0, test: (MainActivity) -> Unit) {
        // runBlocking waits for the selected gym to be stored before the activity launches, so the
        // app opens on gym 7001.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
        // use closes the scenario when the block ends, also when an assertion in the test body
        // throws.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuMore }
            // Waiting for "Log out" after tapping "Log in" shows that sign-in finished before the
            // Book tab is opened.
            compose.tap("Log in")
            compose.waitForText("Log out")
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                // Waits for the first loaded list before a day tab is picked, so the tab layout
                // and list exist.
                waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount > 0 } }
                activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(day)!!.select()
                // The names are compared sorted, so row order doesn't matter, but the set must
                // match exactly. For day 1, a list holding "Pilates Core" and "Spin Express"
                // passes, and one that also holds a third class does not.
                val list = waitFor {
                    activity.findViewById<RecyclerView>(R.id.classList)?.takeIf {
                        (0 until it.childCount).map { i -> it.getChildAt(i).findViewById<TextView>(R.id.className).text.toString() }.sorted() == names.sorted()
                    }
                }
                (0 until list.childCount).map { list.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.className).text == names[row] }.performClick()
                // After the row tap, a shown className view with text is taken as the detail
                // screen having bound its class.
                waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text.isNotEmpty() && it.isShown } }
                test(activity)
            }
        }
    }

    /**
     * Finds a button only once it is shown with exactly this label, so each call also waits for
     * the screen to reach that state.
     */
    private fun MainActivity.button(id: Int, text: String): Button =
        waitFor { findViewById<Button>(id)?.takeIf { it.text == text && it.isShown } }

    /**
     * Returns the first booking row for the class made by user u-100, or null when there is none.
     */
    private fun bookingOf(classId: Long) = backend.table("classBookings")
        .firstOrNull { it.get("classId").asLong == classId && it.get("identityUserId").asString == "u-100" }

    @Test
    fun userBooksAClassSeesItBookedAndCancelsIt() = openClass(day = 1, listOf("Pilates Core", "Spin Express")) { activity ->
        // The instructor shows once, in the staff row that goes with the (not updated) header.
        waitFor { activity.findViewById<android.view.View>(R.id.staff).takeIf { it.isShown } }
        assertEquals(false, activity.findViewById<android.view.View>(R.id.staffV2).isShown)
        // After Book, the test waits for the primary label "Reserved" and for the cancel button
        // before it reads the backend. This way the booking call has finished.
        activity.button(R.id.primaryAction, "Book").performClick()
        activity.button(R.id.primaryAction, "Reserved")
        activity.button(R.id.secondaryAction, "Cancel booking")
        // The backend row must exist with status "Booked", and the app must have shown its
        // confirmation toast.
        assertEquals("Booked", bookingOf(90003)?.get("status")?.asString)
        assertEquals("Class booked", ShadowToast.getTextOfLatestToast())

        activity.button(R.id.secondaryAction, "Cancel booking").performClick()
        // Cancelling asks for confirmation first; the dialog's positive button confirms it.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.button(R.id.primaryAction, "Book")
        // A cancelled booking removes the row from classBookings rather than changing its status.
        assertNull(bookingOf(90003))
        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast())
    }

    /** Moves the seeded booked Sunrise Yoga (90001) to start [minutesFromNow] from now; gives its day tab. */
    private fun moveBookedClass(minutesFromNow: Long): Int {
        // "Now" is taken in the gym's time zone, read from its gyms row, so the moved class lands
        // on the gym's local day and time.
        val zone = ZoneId.of(backend.table("gyms").first { it.get("id").asLong == 7001L }.get("timeZone").asString)
        val start = ZonedDateTime.now(zone).plusMinutes(minutesFromNow)
        val yoga = backend.table("classes").first { it.get("id").asLong == 90001L }
        // dayOffset is the number of days from the gym's today to the new start date. For example,
        // 30 minutes from 23:50 falls on the next day, giving 1. The start time is stored as
        // HH:mm.
        yoga.addProperty("dayOffset", ChronoUnit.DAYS.between(LocalDate.now(zone), start.toLocalDate()))
        yoga.addProperty("startTime", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
        // The same day count is returned and used as the day tab index by openClass.
        return ChronoUnit.DAYS.between(LocalDate.now(zone), start.toLocalDate()).toInt()
    }

    @Test
    fun userChecksInWhileTheClassAllowsIt() {
        // A class 30 minutes ahead is normally today. Close to midnight it moves to tomorrow, so
        // the expected class list is picked from the returned tab.
        val day = moveBookedClass(30)
        openClass(day, if (day == 0) listOf("Sunrise Yoga", "Harbour HIIT", "Live HIIT") else listOf("Sunrise Yoga", "Pilates Core", "Spin Express")) { activity ->
            activity.button(R.id.primaryAction, "Check in").performClick()
            activity.button(R.id.primaryAction, "Reserved")
            // Check-in sets checkedIn on the existing booking, and the primary button goes back to
            // "Reserved".
            assertEquals(true, bookingOf(90001)?.get("checkedIn")?.asBoolean)
        }
    }

    @Test
    fun userSharesTheClass() = openClass(day = 1, listOf("Pilates Core", "Spin Express")) { activity ->
        compose.onNodeWithContentDescription("Share").performClick()
        val chooser = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!, share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Pilates Core"))
    }

    @Test
    fun userJoinsAndLeavesTheWaitlist() = openClass(day = 2, listOf("Sunrise Yoga", "Morning Yoga")) { activity ->
        activity.button(R.id.primaryAction, "Join waitlist").performClick()
        activity.button(R.id.secondaryAction, "Leave waitlist")
        assertEquals("Waitlisted", bookingOf(90004)?.get("status")?.asString)

        // The label was already awaited above, so a plain lookup is enough here.
        activity.findViewById<Button>(R.id.secondaryAction).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.button(R.id.primaryAction, "Join waitlist")
        // Leaving the waitlist deletes the row, just as cancelling a booking does.
        assertNull(bookingOf(90004))
    }

    @Test
    fun aWaitlistPlaceIsOnMyScheduleAndLeavingItThereGivesItUp() = openClass(day = 2, listOf("Sunrise Yoga", "Morning Yoga")) { activity ->
        activity.button(R.id.primaryAction, "Join waitlist").performClick()
        activity.button(R.id.secondaryAction, "Leave waitlist")
        // The schedule tab opens in the same activity, so the waitlist place joined above must be
        // listed there.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuSchedule
        // Searches the adapter's items rather than the child views, so an off-screen row still
        // counts. It returns the index of a waitlisted "Sunrise Yoga" visit, or null.
        fun place(list: RecyclerView) = (0 until list.adapter!!.itemCount).firstOrNull { i ->
            ((list.adapter as ProfileScheduleVisitAdapter).getItem(i) as? ScheduleItem2.Visit)?.visitEntity?.let { it.name == "Sunrise Yoga" && it.isWaitlisted } == true
        }
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.scheduleList)?.takeIf { it.childCount > 0 && place(it) != null } }
        val index = place(list)!!
        // The row may not be laid out yet, so the list scrolls to it and then waits for its view
        // holder.
        list.scrollToPosition(index)
        val row = waitFor { list.findViewHolderForAdapterPosition(index)?.itemView }
        // The status line shows the place in the waitlist; the only waitlisted user is first.
        assertEquals("Waitlisted #1", row.findViewById<TextView>(R.id.visitStatus).text.toString())
        row.findViewById<Button>(R.id.visitAction).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // takeIf turns false into null, so waitFor keeps polling until the waitlist entry is gone
        // from the adapter.
        waitFor { (place(list) == null).takeIf { it } }
        assertNull(bookingOf(90004))
    }

    /** The device's calendar store: one writable calendar; it keeps the events written to it. */
    class CalendarStore : ContentProvider() {
        /**
         * Inserted values are appended in call order and read by the calendar tests.
         */
        val events = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Every query, whatever its uri or selection, answers a single calendar row with id 3, so
         * the app's event must carry calendar id 3.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)).apply { addRow(arrayOf<Any>(3L, "Personal")) }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            events += values!!
            // The returned uri ends with the new count; the first insert gives ".../1".
            return Uri.withAppendedPath(uri, events.size.toString())
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Delete and update change nothing and report 0 rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun userAddsTheBookedClassToTheDeviceCalendar() {
        // The provider is registered before the app starts, so calendar calls from the screen
        // reach it.
        val calendar = Robolectric.setupContentProvider(CalendarStore::class.java, CalendarContract.AUTHORITY)
        // Both calendar permissions are granted up front, so adding the event needs no permission
        // prompt.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        openClass(day = 0, listOf("Sunrise Yoga", "Harbour HIIT", "Live HIIT")) {
            compose.tap("Add to calendar")
            // single() fails if the app wrote more than one event.
            waitFor { calendar.events.firstOrNull() }
            assertEquals("Sunrise Yoga", calendar.events.single().getAsString(CalendarContract.Events.TITLE))
            assertEquals(3L, calendar.events.single().getAsLong(CalendarContract.Events.CALENDAR_ID))
            assertEquals("Added to your calendar", waitFor { ShadowToast.getTextOfLatestToast() })
        }
    }

    @Test
    fun aRefusedCalendarAccessIsReportedOnceToTheScreenThatAsked() = openClass(day = 0, listOf("Sunrise Yoga", "Harbour HIIT", "Live HIIT")) { activity ->
        compose.tap("Add to calendar")
        // The permission request is answered directly on the activity with a denial, as the system
        // dialog would.
        val request = waitFor { shadowOf(activity).lastRequestedPermission }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Calendar access was not granted", waitFor { ShadowToast.getTextOfLatestToast() })
        // The toast count after the first report is kept so later toasts can be detected.
        val told = ShadowToast.shownToastCount()

        // Another class screen opened later is not told again.
        activity.onBackPressedDispatcher.onBackPressed()
        // Day 0 lists three classes, so a count of 3 shows the list is back before another class
        // is opened.
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.isShown && it.childCount == 3 } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.className).text == "Harbour HIIT" }.performClick()
        waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text == "Harbour HIIT" && it.isShown } }
        // The main looper is idled ten times with short sleeps, so any late-delivered result has a
        // chance to show a second toast before the count is checked.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(told, ShadowToast.shownToastCount())
    }

    @Test
    fun userInvitesAFriendToTheBookedClass() {
        // Invite a friend is switched on in the first wapOwners row's settings before launch, so
        // the screen offers the action.
        backend.table("wapOwners").first().getAsJsonObject("settings").addProperty("enableInviteAFriend", true)
        openClass(day = 0, listOf("Sunrise Yoga", "Harbour HIIT", "Live HIIT")) { activity ->
            compose.tap("Invite a friend")
            val chooser = waitFor { shadowOf(activity).nextStartedActivity }
            val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text, text.contains("Sunrise Yoga"))
        }
    }
}
