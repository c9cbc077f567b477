/*
 * Checks the class screen's rules at two levels. First, entities are built through ClassMapper
 * from a hand-made ClassDto and tested for the status chip, the bookability state and the time
 * text. Second, MainActivity is launched against a StubBackend to read the detail screen's two
 * action buttons for seed classes in known states. classWith varies only the booking status,
 * waitlist position and check-in flag, so each assertion isolates one input. Only actionsOf starts
 * a backend, so the entity-only tests never create one.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingStatus as ClassBookingStatus
import com.weldaza.fma.feature.book.data.mapper.ClassMapper
import com.weldaza.fma.feature.book.data.remote.model.BookingStatusDto
import com.weldaza.fma.feature.book.data.remote.model.ClassDto
import com.weldaza.fma.feature.book.data.remote.model.ClassLocationDto
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import stubs.backend.StubBackend
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.TimeZone

/** The rules the class screen rests on: status chip, offered actions, time text across zones. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ClassDetailRulesTest {
    /**
     * Stays null for tests that never call actionsOf; tearDown hands it to stopAppThenBackend
     * either way.
     */
    private var backend: StubBackend? = null

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * A fixed class with 4 of 10 places booked, located in the Europe/Dublin zone, starting at
     * 07:00 with a +01:00 offset. That offset matches the zone's summer offset, so the location's
     * local start time is 7:00.
     */
    private fun classWith(status: String, position: Int = 0, checkedIn: Boolean = false) = ClassMapper.toClassEntity(
        ClassDto(
            id = 1, name = "Yoga", capacity = 10, bookedCount = 4,
            location = ClassLocationDto(7001, 1001, 1, "Quayside", "", "Europe/Dublin"),
            startDateTime = "2026-07-01T07:00:00+01:00", endDateTime = "2026-07-01T08:00:00+01:00",
            bookingStatus = BookingStatusDto(status, visitId = 5, waitlistId = 6, waitlistPosition = position, checkedIn = checkedIn),
        )
    )

    @Test
    fun statusChipFollowsTheBookingState() {
        // A waitlisted class's chip carries its position, here 3.
        assertEquals(BookingStatus.Waitlisted(3), classWith("Waitlisted", position = 3).bookingStatusChip())
        // Booked gives a chip whether or not the user is checked in.
        assertNotNull(classWith("Booked").bookingStatusChip())
        assertNotNull(classWith("Booked", checkedIn = true).bookingStatusChip())
        // Bookable and Full give no chip; Full shows up through bookabilityState instead.
        assertNull(classWith("Bookable").bookingStatusChip())
        assertNull(classWith("Full").bookingStatusChip())
        assertTrue(classWith("Full").bookabilityState is ClassBookingStatus.Full)
    }

    @Test
    fun timeTextIsTheLocationsTimeNamingItsZoneOnlyWhenTheDeviceIsElsewhere() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The default zone is JVM-wide, so it is restored in the finally block and later tests
        // never run in New York time.
        val original = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Dublin"))
            val home = classWith("Bookable").classDateTimeText().asString(context)
            // The device zone matches the location's, so the text shows the local 7:00 AM.
            assertTrue(home, home.contains("7:00 AM"))
            // In the location's own zone, no zone abbreviation is added.
            assertFalse(home, home.contains("IST") || home.contains("GMT"))

            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            val away = classWith("Bookable").classDateTimeText().asString(context)
            // From another zone the time is still the location's own 7:00 AM, not converted.
            assertTrue(away, away.contains("7:00 AM"))
            // Away, the text must grow by the zone name; its length is compared, not a specific
            // abbreviation.
            assertTrue(away, away.length > home.length)
        } finally {
            TimeZone.setDefault(original)
        }
    }

    /**
     * Moves seed class [classId] to start three hours from now at gym 7001 (so the time of day the test runs
     * at does not open check-in or end the class), opens it from its day on the Book tab and gives the two
     * action buttons.
     */
    private fun actionsOf(classId: Long, test: (Button, Button) -> Unit) {
        // Started here and not in a @Before, so only the UI tests create a backend.
        backend = StubBackend.start()
        signIn()
        val seed = backend!!.table("classes").first { it.get("id").asLong == classId }
        // The gym's stored zone is used, so "now" and the day offset are worked out in the gym's
        // local time.
        val zone = ZoneId.of(backend!!.table("gyms").first { it.get("id").asLong == 7001L }.get("timeZone").asString)
        val start = ZonedDateTime.now(zone).plusHours(3)
        // For example, at 22:30 local time the start is 01:30 the next day, so day is 1 and the
        // class moves to tomorrow's tab.
        val day = ChronoUnit.DAYS.between(LocalDate.now(zone), start.toLocalDate()).toInt()
        // The seed record is rewritten before the app launches, so the app's first fetch already
        // sees the new day and time.
        seed.addProperty("dayOffset", day)
        seed.addProperty("startTime", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount > 0 } }
                // day serves as both the day offset and the tab index.
                activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(day)!!.select()
                val row = waitFor {
                    activity.findViewById<RecyclerView>(R.id.classList)?.children?.firstOrNull {
                        it.findViewById<TextView>(R.id.className).text == seed.get("name").asString
                    }
                }
                row.performClick()
                // Only the primary button is waited for; the secondary one is read from the same
                // screen afterwards.
                val primary = waitFor { activity.findViewById<Button>(R.id.primaryAction) }
                test(primary, activity.findViewById(R.id.secondaryAction))
            }
        }
    }

    /**
     * Seed class 90001 is the user's booked class: cancelling is offered and the primary button
     * reads "Reserved".
     */
    @Test
    fun aBookedClassOffersCancelling() = actionsOf(90001) { primary, secondary ->
        waitFor { secondary.takeIf { it.text == "Cancel booking" } }
        assertEquals("Reserved", primary.text.toString())
    }

    /**
     * Seed class 90002 has the user on its waitlist: leaving is offered and the primary button
     * reads "On the waitlist".
     */
    @Test
    fun aWaitlistedClassOffersLeavingTheWaitlist() = actionsOf(90002) { primary, secondary ->
        waitFor { secondary.takeIf { it.text == "Leave waitlist" } }
        assertEquals("On the waitlist", primary.text.toString())
    }

    /**
     * Seed class 90003 is open: Book is offered and the secondary button reads "Not available".
     */
    @Test
    fun anOpenClassOffersBooking() = actionsOf(90003) { primary, secondary ->
        waitFor { primary.takeIf { it.text == "Book" } }
        assertEquals("Not available", secondary.text.toString())
    }
}
