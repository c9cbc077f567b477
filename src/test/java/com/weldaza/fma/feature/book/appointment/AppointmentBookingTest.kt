/*
 * Runs the appointments flow from app launch under Robolectric against a StubBackend started
 * before each test. Feature switches are System properties: before each test only the first is
 * set, addOnsCart sets the other three, and all four are cleared afterwards. openAppointments
 * selects the gym, preloads its locations, launches MainActivity on the Book tab and selects the
 * Appointments tab. Tests then work through Compose text and tags, and check started intents, the
 * backend's data and the cart repository taken from Koin. expectedRanges derives the free time
 * ranges the backend's schedule should give for a day, so the time checks follow the calendar.
 */
package com.weldaza.fma.feature.book.appointment

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.AuthenticationActivity
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.book.appointment.presentation.SelectAppointmentActivity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.chooseCalendarDay
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForFamily
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId

/** Appointments from the app's start: the services tab, a service's price and who it is for, bookable times and the cart. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AppointmentBookingTest {
    /**
     * The rule launches nothing; the activities are started by ActivityScenario and the rule only
     * finds and taps Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var backend: StubBackend
    /**
     * The order matters: index 0 is set for every test, and addOnsCart sets everything after it.
     */
    private val flags = listOf("fma.flag.APPOINTMENT_TYPES_CONNECT_V4", "fma.flag.APPOINTMENT_ADD_ONS_V2", "fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0")

    @Before
    fun start() {
        backend = StubBackend.start()
        // Only the first flag is set here; tests needing the rest call addOnsCart before
        // launching.
        System.setProperty(flags[0], "true")
    }

    @After
    fun tearDown() {
        // All four properties are cleared, so flags set by one test can't reach the next.
        flags.forEach { System.clearProperty(it) }
        stopAppThenBackend(backend)
    }

    private fun addOnsCart() = flags.drop(1).forEach { System.setProperty(it, "true") }

    /**
     * Signs in through the Koin interactor instead of the UI, blocking until it returns.
     */
    private fun signIn() = runBlocking { GlobalContext.get().get<SignIn>()() }

    /** Launches the app on the Book tab at [gymId] and opens the Appointments tab. */
    private fun openAppointments(gymId: Long = 7001): ActivityScenario<MainActivity> {
        // As after the location picker, the business's locations are loaded before the tab opens (the selected
        // location's flow throws on an empty list, which would stop the services' first load).
        runBlocking {
            GlobalContext.get().get<SetSelectedGymId>()(gymId)
            GlobalContext.get().get<GetSelectedLocation>().getSelectedLocation()
        }
        // The scenario is returned open. Callers close it with use, and scenario.onActivity gives
        // them access to the activity.
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore }
        scenario.onActivity { activity ->
            val tabs = activity.findViewById<TabLayout>(R.id.scheduleTabs)
            // Waits for a tab titled "Appointments" to exist, then selects it.
            waitFor { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "Appointments" } }.select()
        }
        return scenario
    }

    /** A long pull down starting on [text]. */
    private fun pullToRefresh(text: String) = compose.onNodeWithText(text).performTouchInput {
        // Drags from one pixel below the node's top down 1200 pixels over 600 ms, a pull long
        // enough to start a refresh.
        swipe(Offset(centerX, top + 1f), Offset(centerX, top + 1200f), durationMillis = 600)
    }

    /**
     * True when at least one node carries exactly this text.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun appointmentsTabListsTheTabsServicesAndRefreshes() {
        openAppointments().use {
            compose.waitForText("Sports Massage")
            assertTrue(shows("Physio Assessment"))
            // Only the services of the tab's program (401) are listed.
            assertTrue(!shows("Nutrition Consult"))

            // Service 304 is added to program 401 after the first load, so it can only show up
            // through the refresh.
            backend.data.getAsJsonArray("appointmentServices").add(JsonParser.parseString(
                """{"siteId": 1001, "id": 304, "programId": 401, "name": "Cupping", "description": "", "defaultTimeLength": 30}""",
            ))
            pullToRefresh("Sports Massage")
            compose.waitForText("Cupping")
        }
    }

    @Test
    fun noServicesAndFailureShowTheirMessages() {
        // Empties the services array by removing index 0 until no item is left, so the first load
        // finds none.
        backend.data.getAsJsonArray("appointmentServices").let { services -> while (services.size() > 0) services.remove(0) }
        openAppointments().use {
            compose.waitForText("No appointment services here yet.")
            // With the backend stopped, the next refresh fails and the screen switches from the
            // empty message to the error message.
            backend.stop()
            pullToRefresh("No appointment services here yet.")
            compose.waitForText("Something went wrong. Pull down to try again.")
        }
    }

    @Test
    fun choosingAServiceShowsItsPriceAndSendsASignedOutUserToSignIn() {
        addOnsCart()
        openAppointments().use { scenario ->
            compose.tap("Sports Massage")
            // The service's price line must be shown before Continue is tapped.
            compose.waitForText("From $80.00 (2 options)")
            compose.tap("Continue")
            scenario.onActivity { activity ->
                val next = waitFor { shadowOf(activity).nextStartedActivity }
                // A signed-out user who continues is sent to AuthenticationActivity, not into the
                // booking flow.
                assertEquals(AuthenticationActivity::class.java.name, next.component!!.className)
            }
        }
    }

    @Test
    fun aFamilyMembersBookingGoesToTheBookingFlowWithTheService() {
        addOnsCart()
        signIn()
        openAppointments().use { scenario ->
            compose.waitForFamily()
            compose.tap("Physio Assessment")
            compose.waitForText("From $65.00 (1 options)")
            // The "For" chip opens a choice of who the booking is for. Picking the family member
            // changes the chip's label, and the test waits for that before continuing.
            compose.tap("For Ada Byrne")
            compose.tap("Finn Byrne")
            compose.waitForText("For Finn Byrne")
            compose.tap("Continue")
            scenario.onActivity { activity ->
                val next = waitFor { shadowOf(activity).nextStartedActivity }
                assertEquals(SelectAppointmentActivity::class.java.name, next.component!!.className)
                // The booking screen is told to use the second add-ons flow and gets the chosen
                // service, 302, in its pending service data.
                assertTrue(next.getBooleanExtra("useAppointmentAddOnsV2", false))
                assertTrue(next.getSerializableExtra("pendingServiceData").toString().contains("serviceId=302"))
            }
        }
    }

    /** Each day's free ranges: the staff's hours less the bookings (one tomorrow, 10:00-11:00 for Niamh). */
    private fun expectedRanges(day: LocalDate, staffName: String): List<String> {
        // A day is weekend when it falls on Saturday or Sunday. "Tomorrow" is measured in the
        // Europe/Dublin zone, the only day with a booking.
        val weekend = day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY
        val tomorrow = day == LocalDate.now(ZoneId.of("Europe/Dublin")).plusDays(1)
        return when (staffName) {
            "Niamh Doyle" -> when {
                // The first staff member works 10:00–12:00 at weekends and 09:00–13:00 on
                // weekdays. Removing tomorrow's 10:00–11:00 booking leaves 11:00–12:00, or
                // 09:00–10:00 plus 11:00–13:00.
                weekend && tomorrow -> listOf("11:00–12:00")
                weekend -> listOf("10:00–12:00")
                tomorrow -> listOf("09:00–10:00", "11:00–13:00")
                else -> listOf("09:00–13:00")
            }
            else -> listOf(if (weekend) "14:00–16:00" else "14:00–18:00")
        }
    }

    @Test
    fun pickingADayAndAStaffMemberShowsTheirBookableTimes() {
        signIn()
        openAppointments().use {
            compose.tap("Sports Massage")
            val tomorrow = LocalDate.now().plusDays(1)
            // Today's first times may have passed: the calendar is waited for instead.
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("calendarDay-${LocalDate.now()}").fetchSemanticsNodes().isNotEmpty() }
            compose.chooseCalendarDay(tomorrow)
            // With no staff filter, both staff members' ranges must be shown. The first range is
            // awaited before each one is checked.
            val all = expectedRanges(tomorrow, "Niamh Doyle") + expectedRanges(tomorrow, "Oisin Burke")
            compose.waitForText(all[0])
            all.forEach { assertTrue(it, shows(it)) }

            // After the filter is applied, the test waits for the first staff member's first range
            // to go. The second staff member's range must stay, and the filter button must count
            // one chosen member.
            compose.tap("Staff")
            // The name shows on the times too: the last one is the sheet's.
            compose.onAllNodesWithText("Oisin Burke").onLast().performClick()
            compose.tap("Apply")
            compose.waitUntil(15_000) { !shows(expectedRanges(tomorrow, "Niamh Doyle")[0]) }
            assertTrue(shows(expectedRanges(tomorrow, "Oisin Burke")[0]))
            assertTrue(shows("Staff (1)"))
        }
    }

    @Test
    fun takingATimeStartsTheCartWithThatAppointment() {
        addOnsCart()
        signIn()
        // use returns the block's value, so the started intent outlives the closed scenario.
        val intent = openAppointments().use { scenario ->
            compose.waitForFamily()
            compose.tap("Sports Massage")
            compose.waitForText("From $80.00 (2 options)")
            compose.tap("For Ada Byrne")
            compose.tap("Finn Byrne")
            compose.waitForText("For Finn Byrne")
            compose.tap("Continue")
            var started: android.content.Intent? = null
            // onActivity runs the block on the activity's thread, so the intent is passed out
            // through a local var.
            scenario.onActivity { started = waitFor { shadowOf(it).nextStartedActivity } }
            started!!
        }
        // The booking screen is launched directly with the captured intent, extras and all.
        ActivityScenario.launch<SelectAppointmentActivity>(intent).use {
            val tomorrow = LocalDate.now().plusDays(1)
            // Today's first times may have passed: the calendar is waited for instead.
            compose.waitUntil(15_000) { compose.onAllNodesWithTag("calendarDay-${LocalDate.now()}").fetchSemanticsNodes().isNotEmpty() }
            compose.chooseCalendarDay(tomorrow)
            // The second staff member's only range is 14:00–16:00 or 14:00–18:00, so tapping it
            // and then "15:00" picks a start within it on any day.
            val oisin = expectedRanges(tomorrow, "Oisin Burke")[0]
            compose.tap(oisin)
            // Oisin's range holds several 60-minute starts: the second one is taken.
            compose.tap("15:00")
            // The cart is read back from the repository held by Koin to check what the screen put
            // into it.
            val cart = GlobalContext.get().get<AppointmentCartRepository>()
            // With the cart started the screen moves on to the summary.
            waitFor { cart.cart?.items?.firstOrNull() }
            compose.waitForText("Total")
            val item = cart.cart!!.items.first()
            // The single item must be that service at the second staff member, starting at 15:00
            // tomorrow; the prefix check ignores seconds and offset.
            assertEquals("AppointmentService", item.itemType)
            assertEquals("asrv-301", item.serviceId)
            assertEquals("staff-202", item.staffId)
            assertTrue(item.startDateTime!!, item.startDateTime!!.startsWith("${tomorrow}T15:00"))
        }
    }
}
