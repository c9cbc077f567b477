/*
 * Drives the appointment summary from the app's start under Robolectric against a stub backend,
 * with the flags in `flags` set to "true" as system properties for each whole test. Each test goes
 * through the helpers in a fixed order: `chooseService` picks a location and a service for Finn
 * and captures the booking flow's intent without running it, `takeTime` launches that intent and
 * picks tomorrow's range and start, and `choosePhysioVisit` may then swap the option. Checkout is
 * launched by hand from the intent the flow starts, and its result is forwarded back to the flow.
 * The backend's tables are then read to check what was sold and booked.
 */
package com.weldaza.fma.feature.book.appointment

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.book.appointment.presentation.SelectAppointmentActivity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.chooseCalendarDay
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForFamily
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The appointment summary from the app's start (Book → Appointments → service → time), booking, checkout and the confirmation. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AppointmentSummaryTest {
    /**
     * The rule is empty because the scenarios launch the activities; the rule only finds whichever
     * composition is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    /**
     * Each property is set in start and cleared in tearDown, so no flag leaks into the next test.
     */
    private val flags = listOf("fma.flag.APPOINTMENT_ADD_ONS_V2", "fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0")
    private val dublin = ZoneId.of("Europe/Dublin")
    /**
     * Computed once per test instance in Dublin's zone; `cutOff`, `takeTime` and the checkout
     * header assertions all rely on this same date.
     */
    private val tomorrow = LocalDate.now(dublin).plusDays(1)
    /**
     * Chooses between the ranges the tests tap: if tomorrow is a Saturday, "14:00–16:00" is tapped
     * instead of "14:00–18:00".
     */
    private val weekend = tomorrow.dayOfWeek == DayOfWeek.SATURDAY || tomorrow.dayOfWeek == DayOfWeek.SUNDAY

    @Before
    fun start() {
        backend = StubBackend.start()
        // The flags are set after the backend starts and before sign-in, which calls the backend.
        flags.forEach { System.setProperty(it, "true") }
        runBlocking { GlobalContext.get().get<SignIn>()() }
    }

    @After
    fun tearDown() {
        // The flags are cleared before the app and backend are stopped.
        flags.forEach { System.clearProperty(it) }
        stopAppThenBackend(backend)
    }

    /** Book tab → Appointments → [service] for Finn → Continue: the booking flow's intent, with the Book tab left open. */
    private fun chooseService(service: String, gymId: Long): Pair<ActivityScenario<MainActivity>, Intent> {
        // As after the location picker, the business's locations are loaded before the tab opens (the selected
        // location's flow throws on an empty list, which would stop the services' first load).
        runBlocking {
            GlobalContext.get().get<SetSelectedGymId>()(gymId)
            GlobalContext.get().get<GetSelectedLocation>().getSelectedLocation()
        }
        // MainActivity is launched only after the selected location has loaded.
        val main = ActivityScenario.launch(MainActivity::class.java)
        main.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore }
        main.onActivity { activity ->
            val tabs = activity.findViewById<TabLayout>(R.id.scheduleTabs)
            // `waitFor` retries until a tab labelled "Appointments" exists, then selects it.
            waitFor { (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.firstOrNull { it.text == "Appointments" } }.select()
        }
        compose.waitForFamily()
        compose.tap(service)
        // Waits for a text containing "options)" before changing who the booking is for.
        compose.waitForText("options)", substring = true)
        // The booking flow (and its summary) is for a family member's booking.
        compose.tap("For Ada Byrne")
        compose.tap("Finn Byrne")
        compose.waitForText("For Finn Byrne")
        compose.tap("Continue")
        var next: Intent? = null
        // The shadow records the intent Continue started without running it; `waitFor` polls until
        // one is recorded. `takeTime` launches it later.
        main.onActivity { next = waitFor { shadowOf(it).nextStartedActivity } }
        // The main scenario is returned still open, so a test can resume it later and read the
        // Book tab's confirmation.
        return main to next!!
    }

    /** Tomorrow, [range] of the booking flow, then its [start]: the summary. */
    private fun takeTime(intent: Intent, range: String, start: String): ActivityScenario<SelectAppointmentActivity> {
        // Launched from the captured intent, so the flow gets exactly the extras Continue put on
        // it.
        val flow = ActivityScenario.launch<SelectAppointmentActivity>(intent)
        // Waits up to 15 s for the chip for the device's today, which shows the calendar has
        // loaded before a day is chosen.
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("calendarDay-${LocalDate.now()}").fetchSemanticsNodes().isNotEmpty() }
        compose.chooseCalendarDay(tomorrow)
        compose.tap(range)
        // The start is tapped only if it is shown as a choice; otherwise the flow's own choice for
        // that range stands.
        if (shows(start)) compose.tap(start)
        // The word "Total" only appears once the summary is on screen, so it marks the end of time
        // selection.
        compose.waitForText("Total")
        return flow
    }

    /** The preselected pass is swapped for the "Physio visit" option ($65). */
    private fun choosePhysioVisit() {
        compose.tap("Physio intro pass")
        compose.tap("Physio visit")
        // Two "$65.00" nodes, the option's price and the total, show that the swap has reached the
        // total.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("$65.00").fetchSemanticsNodes().size == 2 }
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The cut-off the policy gives: [minutes] before [start] tomorrow, in the location's zone. */
    private fun cutOff(start: String, minutes: Long, zone: ZoneId = dublin): String {
        // The start is read as Dublin time, moved back by `minutes`, then converted to `zone`. For
        // example, with 15:00 and 90 minutes the cut-off is 13:30 in Dublin, which is 08:30 in New
        // York when the two zones are five hours apart.
        val at = tomorrow.atTime(java.time.LocalTime.parse(start)).atZone(dublin).minusMinutes(minutes).withZoneSameInstant(zone)
        // Dates and times are formatted in the default locale, the same way as the text on screen.
        return "Cancel free until ${at.format(DateTimeFormatter.ofPattern("EEE d MMM"))} at ${at.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))}."
    }

    @Test
    fun theSummaryShowsTheLineTheCheapestOptionTheTotalAndThePolicy() {
        val (main, intent) = chooseService("Sports Massage", 7001)
        main.use {
            takeTime(intent, if (weekend) "14:00–16:00" else "14:00–18:00", "15:00").use {
                assertTrue(shows("Sports Massage"))
                // No pass for a massage: the cheaper of the two options is taken.
                assertTrue(shows("Massage 60 min"))
                assertTrue(shows("2 options"))
                // Two "$80.00" nodes: the chosen option's line and the total.
                assertEquals(2, compose.onAllNodesWithText("$80.00").fetchSemanticsNodes().size)
                // 1440 minutes is one day, so the cut-off is today at 15:00.
                assertTrue(shows(cutOff("15:00", 1440)))
                assertTrue(shows("Late cancel fee: $15.00"))
            }
        }
    }

    @Test
    fun bookingOpensCheckoutWithTheAppointmentAndTheOptionInTheCart() {
        val (main, intent) = chooseService("Sports Massage", 7001)
        main.use {
            takeTime(intent, if (weekend) "14:00–16:00" else "14:00–18:00", "15:00").use { flow ->
                compose.tap("Add a note")
                // The note's text field is the first node that accepts text input.
                compose.onAllNodes(androidx.compose.ui.test.hasSetTextAction())[0].performTextInput("Left calf")
                compose.tap("Save")
                compose.waitForText("Left calf")
                compose.tap("Book and pay")
                flow.onActivity { activity ->
                    val next = waitFor { shadowOf(activity).nextStartedActivity }
                    assertEquals(CheckoutActivity::class.java.name, next.component!!.className)
                    // Only checks that the initializer's string form mentions the service.
                    assertTrue(next.extras!!.get("ARG_INITIALIZER").toString().contains("Sports Massage"))
                }
                val cart = GlobalContext.get().get<com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository>().cart!!
                // The appointment is the first item and carries the note; the pricing option
                // follows it.
                assertEquals(listOf("AppointmentService", "PricingOption"), cart.items.map { it.itemType })
                assertEquals("Left calf", cart.items.first().notes)
                assertEquals("po-601", cart.items.last().pricingOptionId)
            }
        }
    }

    @Test
    fun bookAndPayChecksOutTheCartThatHoldsTheAppointmentAndTheBookTabConfirmsIt() {
        val (main, intent) = chooseService("Physio Assessment", 7001)
        main.use {
            takeTime(intent, if (weekend) "11:00–12:00" else "11:00–13:00", "11:00").use { flow ->
                choosePhysioVisit()
                compose.tap("Book and pay")
                var next: Intent? = null
                flow.onActivity { activity -> next = waitFor { shadowOf(activity).nextStartedActivity } }
                // Launched for a result so that its result code and data can be forwarded to the
                // flow.
                ActivityScenario.launchActivityForResult<CheckoutActivity>(next!!).use { checkout ->
                    compose.waitForText("Pay with Visa 4242")
                    // $70.20 is the $65 option with its tax (65 × 1.08).
                    assertTrue(shows("$70.20"))
                    // The header gives the appointment's day and start, not today's.
                    assertTrue(shows(tomorrow.format(DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.US)) + " 11:00 AM"))
                    compose.tap("Buy")
                    // Done when checkout is destroyed or finishing; if `onActivity` throws because
                    // the activity is gone, `getOrDefault(true)` also counts that as done.
                    waitFor { (checkout.state == Lifecycle.State.DESTROYED || runCatching { var done = false; checkout.onActivity { done = it.isFinishing }; done }.getOrDefault(true)).takeIf { it } }
                    assertEquals(555, checkout.result.resultCode)
                    // Delivers checkout's result to the flow as if the flow had started checkout
                    // itself.
                    flow.onActivity { shadowOf(it).receiveResult(next, checkout.result.resultCode, checkout.result.resultData) }
                }
                assertEquals(70.2, backend.table("cartSales").single().get("total").asDouble, 0.001)
                assertEquals("asrv-302", backend.table("appointmentCartBookings").single().get("serviceId").asString)
                // After it gets checkout's result, the flow finishes itself.
                flow.onActivity { activity -> assertTrue(waitFor { activity.isFinishing.takeIf { it } }) }
            }
            // Brings the Book tab back to the front, where the confirmation is shown.
            main.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("Appointment reserved")
        }
    }

    /** Physio Assessment for Finn at Quayside, tomorrow at 11:00: [block] runs on its summary. */
    private fun onPhysioSummary(block: (ActivityScenario<SelectAppointmentActivity>) -> Unit) {
        val (main, intent) = chooseService("Physio Assessment", 7001)
        // The nested `use` calls close the flow first and then the main scenario.
        main.use { takeTime(intent, if (weekend) "11:00–12:00" else "11:00–13:00", "11:00").use(block) }
    }

    @Test
    fun aPassIsPreselectedBeforeAnyOptionAndTheChoiceCanChange() = onPhysioSummary {
        // The earliest of the two passes, nothing to pay.
        assertTrue(shows("Physio intro pass"))
        assertTrue(shows("3 options"))
        // Two "$0.00" nodes: the pass's price and the total.
        assertEquals(2, compose.onAllNodesWithText("$0.00").fetchSemanticsNodes().size)
        choosePhysioVisit()
    }

    @Test
    fun bookNowPayLaterBooksThroughTheCartAndTheBookTabConfirmsIt() {
        // At location 7002 the summary offers paying at the desk.
        val (main, intent) = chooseService("Physio Assessment", 7002)
        main.use {
            takeTime(intent, if (weekend) "11:00–12:00" else "11:00–13:00", "11:00").use { flow ->
                assertTrue(shows("Pay at the desk on the day."))
                choosePhysioVisit()
                compose.tap("Book now, pay later")
                // The booking is written asynchronously, so the test polls until it shows up.
                waitFor { backend.table("appointmentCartBookings").firstOrNull() }
                assertEquals("asrv-302", backend.table("appointmentCartBookings").single().get("serviceId").asString)
                // Nothing is charged and Finn's physio credit is not used: what is due is paid at the desk.
                assertTrue(backend.table("cartSales").isEmpty())
                // The credit count is unchanged, so no credit was used.
                assertEquals(2, backend.table("appointmentCredits").single().get("remaining").asInt)
                flow.onActivity { activity -> assertTrue(waitFor { activity.isFinishing.takeIf { it } }) }
            }
            main.moveToState(Lifecycle.State.RESUMED)
            compose.waitForText("Appointment reserved")
            assertTrue(shows("Add to calendar"))
        }
    }

    /** Rules: a pass with no credits left is not offered; the one with credits is preselected. */
    @Test
    fun rulesAUsedUpPassIsNotOffered() {
        // Set before the flow opens, so the summary loads the pass with no credits left.
        backend.table("appointmentPasses").first { it.get("name").asString == "Physio intro pass" }.addProperty("creditsRemaining", 0)
        onPhysioSummary {
            assertTrue(shows("Physio 3-pack"))
            assertTrue(shows("2 options"))
            // The offer drops from three options to two because the used-up pass is gone.
            assertFalse(shows("Physio intro pass"))
        }
    }

    /** Rules: a time another client took while the summary was open can't be bought; nothing is sold or booked. */
    @Test
    fun rulesATimeTakenMeanwhileIsRefusedAtCheckout() = onPhysioSummary { flow ->
        choosePhysioVisit()
        // Niamh's 11:00-12:00 tomorrow is booked by another client.
        backend.data.getAsJsonArray("appointmentBookings").add(JsonParser.parseString("""{"staffId": 201, "dayOffset": 1, "start": "11:00", "end": "12:00"}"""))
        // The clash is added after the summary has loaded, so only the purchase itself meets it.
        compose.tap("Book and pay")
        var next: Intent? = null
        flow.onActivity { activity -> next = waitFor { shadowOf(activity).nextStartedActivity } }
        ActivityScenario.launchActivityForResult<CheckoutActivity>(next!!).use {
            compose.waitForText("Pay with Visa 4242")
            compose.tap("Buy")
            // The checkout's failure message, as for any refused checkout.
            val dialog = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
            assertEquals("Your purchase could not be completed. Your cart has been cleared.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        }
        // Neither a sale nor a cart booking was recorded.
        assertTrue(backend.table("cartSales").isEmpty())
        assertTrue(backend.table("appointmentCartBookings").isEmpty())
    }

    /** Rules: the cut-off is the start less the policy's window, written in the cart location's zone (not the device's). */
    @Test
    fun rulesTheCancellationCutOffFollowsTheWindowAndTheLocationsZone() {
        val newYork = ZoneId.of("America/New_York")
        // The zone is set on the cart location's details, not on the gym record.
        backend.table("cartLocations").first { it.get("id").asString == "loc-7001" }.getAsJsonObject("localeDetails").addProperty("timeZone", newYork.id)
        // A 90-minute window, so a 15:00 start gives a 13:30 cut-off in Dublin, shown in New York
        // time.
        backend.table("appointmentCancellationPolicies").first().addProperty("earlyCancelOffsetMinutes", 90)
        val (main, intent) = chooseService("Sports Massage", 7001)
        main.use {
            takeTime(intent, if (weekend) "14:00–16:00" else "14:00–18:00", "15:00").use {
                compose.waitForText(cutOff("15:00", 90, newYork))
                assertTrue(shows("Book and pay"))
            }
        }
    }
}
