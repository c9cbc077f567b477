/*
 * Tests the spot picker for class 90007 in two ways. The first test runs the whole UI, from
 * signing in to the class screen showing the chosen spot. Because Robolectric only records the
 * picker's launch, that test builds PickASpotActivity from the recorded intent, clicks a spot,
 * then delivers the picker's result to MainActivity by hand. The second test calls
 * PickASpotService directly and then cancels the class visit over HTTP. Both read the backend's
 * spotReservations table through spotRow.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.authentication.domain.bearer
import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.navigation.signIn
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.mindbodyonline.pickaspot.data.PickASpotService
import com.mindbodyonline.pickaspot.ui.PickASpotActivity
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** Pick a spot from the app's start: Bayview Yoga (class 90007, gym 7003) has a layout of 16 spots. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class PickASpotTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    /**
     * A row counts only when its status is CONFIRMED, so a cancelled or missing reservation gives
     * null.
     */
    private fun spotRow(spot: String) = backend.table("spotReservations")
        .firstOrNull { it.get("classInstanceId").asString == "90007" && it.get("spotId").asString == spot && it.get("status").asString == "CONFIRMED" }

    @Test
    fun userPicksASpotAndTheClassScreenShowsIt() {
        // Gym 7003 is stored before the launch so the Book tab opens on its schedule.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7003L) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuMore }
            // Signing in goes through the More tab's UI; waiting for "Log out" confirms it.
            compose.tap("Log in")
            compose.waitForText("Log out")
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount >= 0 } }
                activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(1)!!.select()
                // The class must be the first row on tab 1.
                waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.getChildAt(0)?.takeIf { it.findViewById<TextView>(R.id.className).text == "Bayview Yoga" } }
                    .performClick()
                waitFor { activity.findViewById<Button>(R.id.primaryAction)?.takeIf { it.text == "Book" && it.isShown } }.performClick()
                // The vendor's spot picker opens; the user takes spot 5.
                val started = waitFor { shadowOf(activity).nextStartedActivityForResult }
                assertEquals(PickASpotActivity::class.java.name, started.intent.component?.className)
                // setup() takes the picker through create, start and resume so its spot list is
                // built.
                val picker = Robolectric.buildActivity(PickASpotActivity::class.java, started.intent).setup().get()
                // The content root's first child holds the spot buttons after index 0, so the scan
                // starts at 1.
                waitFor { picker.findViewById<android.view.ViewGroup>(android.R.id.content).let { content ->
                    (content.getChildAt(0) as LinearLayout).let { list -> (1 until list.childCount).map { list.getChildAt(it) as Button }.firstOrNull { it.text == "Spot 5" } }
                } }.performClick()
                // Finishing means the picker has set its result.
                waitFor { picker.isFinishing.takeIf { it } }
                // receiveResult delivers the picker's result code and data to MainActivity for the
                // request it started.
                shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
                val shown = waitFor { activity.findViewById<TextView>(R.id.reservedSpotText)?.takeIf { it.isShown } }
                assertEquals("Your spot: 5", shown.text.toString())
                val booking = backend.table("classBookings").single { it.get("classId").asLong == 90007L && it.get("identityUserId").asString == "u-100" }
                // A shared visitId ties the spot reservation to the class booking it belongs to.
                assertEquals(booking.get("visitId").asLong, spotRow("5")!!.get("visitId").asLong)
            }
        }
    }

    @Test
    fun aTakenSpotIsRefusedAndCancellingFreesIt() {
        // The !! fails if the reservation is refused; the returned JSON supplies reservationId and
        // visitId.
        val held = PickASpotService.reserve("90007", "client-100015", "3")!!
        // Spot 3 is no longer offered, and another client can't take it.
        assertFalse("3" in PickASpotService.layout("90007")!!.freeSpots)
        // A taken spot gives null for a second client.
        assertNull(PickASpotService.reserve("90007", "client-100016", "3"))
        // Cancelling the reservation frees the spot; cancelling the class booking frees the client's new one.
        PickASpotService.cancel(held.getString("reservationId"))
        assertNull(spotRow("3"))
        // The first client takes spot 3 again, so there is a confirmed reservation for the visit
        // delete to free.
        PickASpotService.reserve("90007", "client-100015", "3")
        assertNotNull(spotRow("3"))
        val visitId = held.getLong("visitId")
        // Signing in first lets MbAuth supply the bearer token for the request below.
        signIn() // the booking route asks for the client's token
        // A plain HttpURLConnection sends DELETE to the stub backend's visit route for that visit,
        // with the bearer header; only a 200 passes.
        java.net.URL("${backend.baseUrl}sites/1001/users/u-100/visits/$visitId").openConnection().let { it as java.net.HttpURLConnection }
            .apply { requestMethod = "DELETE"; setRequestProperty("Authorization", GlobalContext.get().get<MbAuth>().bearer()) }
            .responseCode.let { assertEquals(200, it) }
        // After the visit is deleted, all 16 spots are free again.
        assertEquals(16, PickASpotService.layout("90007")!!.freeSpots.size)
    }
}
