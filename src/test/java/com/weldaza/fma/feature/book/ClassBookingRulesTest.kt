/*
 * Checks the cancellation and check-in windows through interactors resolved from Koin, without any
 * screen. Setup starts the backend, signs in and selects gym 7001, in that order.
 * bookedClassStarting rewrites the seeded class's dayOffset and startTime in the stub so that it
 * starts a given number of minutes from now. It then reads the class back through GetClassDetails,
 * which makes the next interactor see the moved start.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import classdetails.ClassDetailRequest
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.feature.book.domain.interactor.CheckInClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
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
import params.VisitCancellationParams
import stubs.backend.StubBackend
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The rules booking rests on, through the app's wiring: the cancellation window and the check-in window. */
@RunWith(AndroidJUnit4::class)
class ClassBookingRulesTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /** Moves the booked Sunrise Yoga (class 90001, visit 70001) to start [minutes] from now and reads it back. */
    private fun bookedClassStarting(minutes: Long) = runBlocking {
        // Both "now" and today's date come from the same zone, so dayOffset and startTime agree.
        // For example, 660 minutes after 14:00:37 gives the next day at "01:00", with dayOffset 1;
        // HH:mm drops the seconds.
        val zone = ZoneId.of("Europe/Dublin")
        val start = ZonedDateTime.now(zone).plusMinutes(minutes)
        backend.table("classes").first { it.get("id").asLong == 90001L }.apply {
            // The offset is a date difference, so a negative move past midnight yields -1.
            addProperty("dayOffset", ChronoUnit.DAYS.between(LocalDate.now(zone), start.toLocalDate()))
            addProperty("startTime", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")))
        }
        // first() takes the flow's first emission as the class detail.
        GlobalContext.get().get<GetClassDetails>()(ClassDetailRequest(90001, 7001)).first()
    }

    private fun cancellationState() = runBlocking {
        GlobalContext.get().get<GetVisitCancellationState>()(VisitCancellationParams(70001))
    }

    @Test
    fun cancellingIsFreeUntilTwelveHoursBeforeTheStartThenLateAndReadingTheStateCancelsNothing() {
        // Three days ahead is early, 11 hours ahead falls inside the twelve-hour late window, and
        // 10 minutes after the start can no longer be cancelled.
        bookedClassStarting(3 * 24 * 60)
        assertEquals(VisitCancellationState.EARLY_CANCELLABLE, cancellationState())
        bookedClassStarting(11 * 60)
        assertEquals(VisitCancellationState.LATE_CANCELLABLE, cancellationState())
        // Reading the late state leaves the booking Booked.
        assertTrue(bookedClassStarting(11 * 60).bookabilityState is BookingStatus.Booked)
        bookedClassStarting(-10)
        assertEquals(VisitCancellationState.NOT_CANCELLABLE, cancellationState())
    }

    @Test
    fun checkInOpensAnHourBeforeTheStartAndClosesAtTheEnd() {
        val checkIn = GlobalContext.get().get<CheckInClass>()
        bookedClassStarting(90)
        // Ninety minutes before the start is earlier than the one-hour check-in window, so checkIn
        // throws. runCatching records the failure.
        assertTrue(runCatching { runBlocking { checkIn(1001, 70001) } }.isFailure)
        // Two hours after the start the class counts as ended, and check-in is refused again.
        assertTrue(bookedClassStarting(-120).isEnded)
        assertTrue(runCatching { runBlocking { checkIn(1001, 70001) } }.isFailure)
        bookedClassStarting(-20)
        // Twenty minutes after the start is inside the window, so this call must not throw.
        runBlocking { checkIn(1001, 70001) }
        assertEquals(true, (bookedClassStarting(-20).bookabilityState as BookingStatus.Booked).checkedIn)
    }
}
