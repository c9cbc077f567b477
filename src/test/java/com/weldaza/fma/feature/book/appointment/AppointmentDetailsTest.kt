package com.weldaza.fma.feature.book.appointment

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.weldaza.fma.R
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.chooseCalendarDay
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.ProfileScheduleVisitAdapter
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.MainActivity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone

/** Appointment details from the app's start: a bookable time (legacy path) booked or sent to checkout, and a visit cancelled. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AppointmentDetailsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    private fun launch(gymId: Long = 7001): ActivityScenario<MainActivity> {
        runBlocking { GlobalContext.get().get<SignIn>()() }
        // As after the location picker, the business's locations are loaded before the tab opens (the selected
        // location's flow throws on an empty list, which would stop the services' first load).
        runBlocking {
            GlobalContext.get().get<SetSelectedGymId>()(gymId)
            GlobalContext.get().get<GetSelectedLocation>().getSelectedLocation()
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Book tab → Appointments → [service] → tomorrow (or [day]) → Niamh's late-morning [range] → its details. */
    private fun openTomorrowsTime(
        service: String,
        day: LocalDate = LocalDate.now(ZoneId.of("Europe/Dublin")).plusDays(1),
        range: String? = null,
    ): ActivityScenario<MainActivity> {
        val scenario = launch()
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore }
        scenario.onActivity { activity ->
            val tabs = activity.findViewById<TabLayout>(R.id.scheduleTabs)
            waitFor { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "Appointments" } }.select()
        }
        compose.tap(service)
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("calendarDay-${LocalDate.now()}").fetchSemanticsNodes().isNotEmpty() }
        compose.chooseCalendarDay(day)
        val weekend = day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY
        compose.tap(range ?: if (weekend) "11:00–12:00" else "11:00–13:00")
        compose.waitForText("Start time")
        return scenario
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aTimeIsBookedWithItsNoteAndAddedToTheCalendar() {
        val calendar = Robolectric.setupContentProvider(FakeCalendar::class.java, CalendarContract.AUTHORITY)
        openTomorrowsTime("Physio Assessment").use {
            compose.waitForText("with Niamh Doyle")
            // The range's start is taken unless another start is picked (a weekday's range has a second one).
            val start = if (shows("11:45")) "11:45" else "11:00"
            // A range with a single start (a weekend's) has it chosen already.
            if (!shows("[$start]")) compose.tap(start)
            compose.waitForText("[$start]")
            compose.onAllNodesWithText("Notes")[0].assertExists()
            compose.onAllNodes(hasSetTextAction())[0].performTextInput("Knee")
            compose.tap("Book")
            runCatching { compose.waitForText("Appointment booked") }.onFailure {
                    throw it
            }
            val visit = waitFor { backend.table("visits").firstOrNull { it.get("name").asString == "Physio Assessment" && it.get("identityUserId").asString == "u-100" } }
            assertEquals("Knee", visit.get("notes").asString)
            assertEquals(45, visit.get("durationMinutes").asInt)
            assertTrue(backend.table("appointmentBookings").any { it.get("staffId").asInt == 201 && it.get("start").asString == start })

            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
                .grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
            compose.tap("Add to calendar")
            waitFor { calendar.events.firstOrNull() }
            assertEquals("Physio Assessment", calendar.events.single().getAsString(CalendarContract.Events.TITLE))
        }
    }

    /** Book on the details screen opens checkout. */
    private fun bookOpensCheckout(scenario: ActivityScenario<MainActivity>) {
        compose.tap("Book")
        scenario.onActivity { activity ->
            val next = waitFor { shadowOf(activity).nextStartedActivity }
            assertEquals(CheckoutActivity::class.java.name, next.component!!.className)
        }
    }

    /** With the add-ons' switch, a massage's details after [taps] and [check], then Book: the cart checkout opens on. */
    private fun massageCartAfter(vararg taps: String, check: () -> Unit): CartV2? {
        System.setProperty("fma.flag.APPOINTMENT_ADD_ONS_V1", "true")
        try {
            openTomorrowsTime("Sports Massage").use { scenario ->
                taps.forEach { compose.tap(it) }
                check()
                bookOpensCheckout(scenario)
                return GlobalContext.get().get<AppointmentCartRepository>().cart
            }
        } finally {
            System.clearProperty("fma.flag.APPOINTMENT_ADD_ONS_V1")
        }
    }

    @Test
    fun aTimeWithoutAPricingOptionIsPaidAtCheckoutThenBooked() {
        openTomorrowsTime("Sports Massage").use { scenario ->
            compose.tap("Book")
            var next: Intent? = null
            scenario.onActivity { activity -> next = waitFor { shadowOf(activity).nextStartedActivity } }
            assertEquals(CheckoutActivity::class.java.name, next!!.component!!.className)
            assertTrue(backend.table("visits").none { it.get("name").asString == "Sports Massage" && it.get("siteVisitId").asLong >= 9500 })
            // The point-of-sale cart sells the massage's cheaper option ($80 and tax), paid with the card on file.
            ActivityScenario.launchActivityForResult<CheckoutActivity>(next!!).use { checkout ->
                compose.waitForText("Pay with Visa 4242")
                assertTrue(shows("$86.40"))
                // The header gives the appointment's day and start, not today's.
                val day = LocalDate.now(ZoneId.of("Europe/Dublin")).plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US))
                assertTrue(shows("$day 11:00 AM"))
                compose.tap("Buy")
                waitFor { (checkout.state == Lifecycle.State.DESTROYED || runCatching { var done = false; checkout.onActivity { done = it.isFinishing }; done }.getOrDefault(true)).takeIf { it } }
                scenario.onActivity { shadowOf(it).receiveResult(next, checkout.result.resultCode, checkout.result.resultData) }
            }
            compose.waitForText("Appointment booked")
            assertEquals(86.4, backend.table("cartSales").single().get("total").asDouble, 0.001)
            waitFor { backend.table("visits").firstOrNull { it.get("name").asString == "Sports Massage" && it.get("identityUserId").asString == "u-100" } }
        }
    }

    /** With the add-ons' switch, Hot stones taken with a massage at [day]'s [range] of Niamh's; Book, and the cart paid at checkout. */
    private fun bookMassageWithHotStones(day: LocalDate = LocalDate.now(ZoneId.of("Europe/Dublin")).plusDays(1), range: String? = null, total: String = "\$102.60", then: (ActivityScenario<MainActivity>) -> Unit) {
        System.setProperty("fma.flag.APPOINTMENT_ADD_ONS_V1", "true")
        try {
            openTomorrowsTime("Sports Massage", day, range).use { scenario ->
                // The add-on the service offers at Quayside; the one not available is not listed.
                compose.tap("Hot stones · \$15.00")
                compose.waitForText("[Hot stones · \$15.00]")
                assertTrue(!shows("Aromatherapy oils · \$10.00"))
                compose.tap("Book")
                var next: Intent? = null
                scenario.onActivity { activity -> next = waitFor { shadowOf(activity).nextStartedActivity } }
                val cart = GlobalContext.get().get<AppointmentCartRepository>().cart!!
                assertEquals(listOf("AppointmentService" to "asrv-301", "AppointmentAddOn" to "addon-1"), cart.items.map { it.itemType to it.serviceId })
                // Checkout shows the add-on with its price; the card on file, preselected, pays the [total] ($95 and tax, without a credit).
                ActivityScenario.launchActivityForResult<CheckoutActivity>(next!!).use { checkout ->
                    compose.waitForText("Pay with Visa 4242")
                    assertTrue(shows("Hot stones") && shows("\$15.00") && shows(total))
                    compose.tap("Buy")
                    waitFor { (checkout.state == Lifecycle.State.DESTROYED || runCatching { var done = false; checkout.onActivity { done = it.isFinishing }; done }.getOrDefault(true)).takeIf { it } }
                    scenario.onActivity { shadowOf(it).receiveResult(next, checkout.result.resultCode, checkout.result.resultData) }
                }
                compose.waitForText("Appointment booked")
                then(scenario)
            }
        } finally {
            System.clearProperty("fma.flag.APPOINTMENT_ADD_ONS_V1")
        }
    }

    @Test
    fun anAddOnChosenGoesIntoTheCartWithTheAppointmentAndACreditPaysForTheAppointment() {
        // A credit for the massage would book it at once, but without the add-on; in the cart it pays for the massage.
        val credit = JsonParser.parseString("""{"identityUserId": "u-100", "typeId": 301, "remaining": 1}""")
        backend.data.getAsJsonArray("appointmentCredits").add(credit)
        bookMassageWithHotStones(total = "\$16.20") {
            assertEquals(16.2, backend.table("cartSales").single().get("total").asDouble, 0.001) // the add-on and its tax
            assertEquals("asrv-301", backend.table("appointmentCartBookings").single().get("serviceId").asString)
            assertEquals(0, credit.asJsonObject.get("remaining").asInt)
        }
    }

    /** Rule: the cart's booking is a visit like any other: on the schedule at its start, which is then no longer offered. */
    @Test
    fun rulesTheCartsBookingTakesItsTimeAndShowsOnTheSchedule() {
        // Two days on, when Niamh has her whole hours free.
        val day = LocalDate.now(ZoneId.of("Europe/Dublin")).plusDays(2)
        val weekend = day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY
        bookMassageWithHotStones(day, if (weekend) "10:00–12:00" else "09:00–13:00") { scenario ->
            openFromSchedule(scenario, "Sports Massage")
            compose.waitForText(day.format(java.time.format.DateTimeFormatter.ofPattern("EEE d MMM yyyy, ")) + if (weekend) "10:00" else "09:00")
        }
        // The hour booked is gone from the range.
        openTomorrowsTime("Sports Massage", day, if (weekend) "11:00–12:00" else "10:00–13:00").close()
    }

    /** Rule: the add-on tapped again is dropped, and the appointment alone is sold at checkout (no appointment cart). */
    @Test
    fun rulesAnAddOnTappedAgainIsDropped() {
        assertNull(massageCartAfter("Hot stones · \$15.00", "[Hot stones · \$15.00]") { compose.waitForText("Hot stones · \$15.00") })
    }

    @Test
    fun aFreeTimeAtALocationInAnotherZoneIsBookedAtTheTimeShown() {
        val device = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Dublin"))
        try {
            backend.table("gyms").first { it.get("id").asLong == 7001L }.addProperty("timeZone", "Asia/Tokyo")
            // Three days on, so no booking of the seed data falls on it whichever date it is in Tokyo.
            val day = LocalDate.now().plusDays(3)
            val weekend = day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY
            openTomorrowsTime("Physio Assessment", day, if (weekend) "10:00–12:00" else "09:00–13:00").use {
                val start = if (weekend) "10:45" else "10:30"
                compose.tap(start)
                compose.waitForText("[$start]")
                compose.tap("Book")
                compose.waitForText("Appointment booked")
                assertTrue(backend.table("appointmentBookings").any { it.get("staffId").asInt == 201 && it.get("start").asString == start })
            }
        } finally {
            TimeZone.setDefault(device)
        }
    }

    /** Schedule tab → the visit named [name] → its details. */
    private fun openFromSchedule(scenario: ActivityScenario<MainActivity>, name: String) = scenario.onActivity { activity ->
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuSchedule
        val list = waitFor {
            activity.findViewById<RecyclerView>(R.id.scheduleList)?.takeIf { list ->
                list.childCount > 0 && (0 until (list.adapter?.itemCount ?: 0)).any { (list.adapter as ProfileScheduleVisitAdapter).nameAt(it) == name }
            }
        }
        val adapter = list.adapter as ProfileScheduleVisitAdapter
        val index = (0 until adapter.itemCount).first { adapter.nameAt(it) == name }
        list.scrollToPosition(index)
        waitFor { list.findViewHolderForAdapterPosition(index)?.itemView }.performClick()
    }

    private fun ProfileScheduleVisitAdapter.nameAt(index: Int) = (getItem(index) as? ScheduleItem2.Visit)?.visitEntity?.name

    @Test
    fun aCancelledAppointmentGivesBackTheCreditItUsed() {
        val credit = backend.table("appointmentCredits").single()
        openTomorrowsTime("Physio Assessment").use { scenario ->
            compose.tap("Book")
            compose.waitForText("Appointment booked")
            assertEquals(1, credit.get("remaining").asInt)
            openFromSchedule(scenario, "Physio Assessment")
            compose.tap("Cancel appointment")
            compose.tap("Yes, cancel")
            waitFor { credit.get("remaining").asInt.takeIf { it == 2 } }
        }
    }

    @Test
    fun aVisitFromTheScheduleShowsItsDetailsAndIsCancelled() {
        launch().use { scenario ->
            openFromSchedule(scenario, "Sports Massage")
            compose.waitForText("with Liam Walsh")
            assertTrue(shows("Left shoulder"))
            compose.tap("Cancel appointment")
            compose.tap("Yes, cancel")
            waitFor { backend.table("visits").first { it.get("siteVisitId").asInt == 9002 }.get("cancelled").asBoolean.takeIf { it } }
        }
    }

    /** The device calendar: one calendar; the events written to it are kept. */
    class FakeCalendar : ContentProvider() {
        val events = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf(1L)) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            events += values!!
            return Uri.withAppendedPath(uri, events.size.toString())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
