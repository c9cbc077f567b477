/*
 * Checks the rules the appointment screens depend on: week bounds, days in a location's zone, the
 * start times offered in a range and the staff filter, all as plain functions. Through the app's
 * Koin wiring, it also checks the add-on, location and staff look-ups against the stub backend.
 * @Before starts the backend, signs in and selects gym 7001, so the look-ups run for a signed-in
 * user at that gym. @After stops the app before the backend. The date cases use fixed inputs, so
 * they do not depend on today.
 */
package com.weldaza.fma.feature.book.appointment

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import app.staff.GetStaffParam
import booking.AvailabilityResult
import bookinginput.AddOnServicesInput
import bookingmapper.BookableTimeRangeDto
import bookingmapper.BookableTimesDto
import bookingmapper.BookableTimesMapper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentAddOnServices
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentLocation
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.staff.domain.interactor.GetAllStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaffForAppointmentType
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.model.Staff
import com.weldaza.fma.util.firstDayOfWeek
import com.weldaza.fma.util.lastDayOfWeek
import datetime.convertStringToZonedDatetime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import result.PageResult
import schedule.calculateBookableTimes
import stubs.backend.StubBackend
import java.time.LocalDate
import java.time.LocalDateTime

/** The rules the appointment screens rest on, and the add-on, location and staff look-ups through the app's wiring. */
@RunWith(AndroidJUnit4::class)
class AppointmentRulesTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001) }
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * Resolves any bound type from the running Koin graph; reified lets callers give only the
     * type.
     */
    private inline fun <reified T : Any> koin() = GlobalContext.get().get<T>()

    @Test
    fun weeksRunMondayToSundayAcrossTheYearsEnd() {
        val newYearsEve = LocalDate.of(2026, 12, 31)
        // For a Thursday, the week runs from the Monday three days before to the Sunday three days
        // after, even across the turn of the year.
        assertEquals(LocalDate.of(2026, 12, 28), newYearsEve.firstDayOfWeek())
        assertEquals(LocalDate.of(2027, 1, 3), newYearsEve.lastDayOfWeek())
        // The first load shows this week and the next: from the Sunday the range runs a week on.
        assertEquals(LocalDate.of(2027, 1, 10), newYearsEve.lastDayOfWeek().plusDays(1).lastDayOfWeek())
    }

    @Test
    fun rangesFallOnTheLocationsLocalDay() {
        // A range from 11:30 to 13:00 UTC for staff id 201.
        val range = BookableTimeRangeDto(201, "2026-12-31T11:30:00Z", "2026-12-31T13:00:00Z", 30)
        val auckland = BookableTimesMapper.toDomain(BookableTimesDto("Pacific/Auckland", listOf(range)), Location(id = 1)).single()
        // Auckland is UTC+13 at this time of year, so 11:30 UTC becomes 00:30 on the next local
        // day.
        assertEquals(LocalDateTime.of(2027, 1, 1, 0, 30), auckland.localStartDateTime)
        val newYork = BookableTimesMapper.toDomain(BookableTimesDto("America/New_York", listOf(range)), Location(id = 1)).single()
        // In New York, UTC−5, the same start is 06:30 and stays on the UTC day.
        assertEquals(LocalDate.of(2026, 12, 31), newYork.localStartDateTime!!.toLocalDate())

        // A start given as an instant moves to the zone; one given as wall-clock time stays.
        assertEquals("2027-01-01T12:30+13:00", convertStringToZonedDatetime("2026-12-31T23:30:00Z", "Pacific/Auckland")!!.toOffsetDateTime().toString())
        assertEquals("2026-12-31T23:30+13:00", convertStringToZonedDatetime("2026-12-31T23:30:00", "Pacific/Auckland")!!.toOffsetDateTime().toString())
    }

    @Test
    fun startTimesLeaveRoomForTheWholeAppointmentAndTheFilterKeepsThePickedStaff() {
        val start = LocalDateTime.of(2027, 1, 4, 14, 0)
        val item = ScheduleItem(id = 1, staff = Staff(202, "Oisin Burke"), staffDuration = 45, localStartDateTime = start, localEndDateTime = start.plusHours(2))
        // A two-hour window from 14:00 with 45-minute visits offers 14:00 and 14:45. A 15:30 start
        // would end at 16:15, past the window's 16:00 end, so it is left out.
        assertEquals(listOf("14:00", "14:45"), calculateBookableTimes(item).map { it.dateTime.toLocalTime().toString() })

        val other = item.copy(id = 2, staff = Staff(201, "Niamh Doyle"))
        val day = mapOf(start.toLocalDate() to listOf(item, other))
        val filter = AppointmentFilterViewModel()
        val oisin = StaffDomain(202, null, "Oisin", "Burke", null, null, null, null, 1001, null, null, false)
        // With one staff member picked, only items with that staff id (202) are kept. With none
        // picked, every item is kept.
        assertEquals(listOf(item), filter.filterSchedule(listOf(oisin), day).getValue(start.toLocalDate()))
        assertEquals(listOf(item, other), filter.filterSchedule(emptyList(), day).getValue(start.toLocalDate()))
    }

    @Test
    fun addOnsLocationAndStaffLookUps() = runBlocking {
        val addOns = koin<GetAppointmentAddOnServices>()
        // Looks up add-ons for appointment type 301 without site or location ids.
        val bySite = addOns(AddOnServicesInput.BySiteAndLocation(null, null, 301)) as AvailabilityResult.Success
        assertEquals(listOf("Hot stones"), bySite.items.map { it.name })
        // Looks up by the location's and service's standard ids and gets the same single add-on.
        val byIds = addOns(AddOnServicesInput.ByStandardIds(StandardIdDataModel("loc-7001"), StandardIdDataModel("asrv-301"))) as AvailabilityResult.Success
        assertEquals(listOf("Hot stones"), byIds.items.map { it.name })

        assertEquals("loc-7001", koin<GetAppointmentLocation>()(Unit)!!.id)

        val massage = koin<GetStaffForAppointmentType>()(301) as PageResult.Success
        // Lists the staff for each appointment type, in the order given.
        assertEquals(listOf("Niamh Doyle", "Oisin Burke"), massage.items.map { it.name })
        val physio = koin<GetStaffForAppointmentType>()(302) as PageResult.Success
        assertEquals(listOf("Niamh Doyle"), physio.items.map { it.name })
        assertEquals(2, (koin<GetAllStaff>()(Unit) as PageResult.Success).items.size)
        // Fetches one staff member by id together with the second parameter as given.
        assertEquals("Oisin Burke", koin<GetStaff>()(GetStaffParam(202, "1001"))!!.name)
    }
}
