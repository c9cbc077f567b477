/*
 * Derives the class screen's flags and text from a ClassEntity's booking status, staff and
 * schedule. Each value is computed again on every read from the entity and the current clock, so
 * minutesUntilStart changes between reads. A timed class measures to its start instant and a
 * date-only one to midnight of its date in the device zone. For example, now 09:00 and a start at
 * 10:30 in the same zone gives 90. toMinutes truncates, so 89 minutes and 59 seconds gives 89.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInstructor
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

// What the class screen reads off a class's booking state and schedule.
val ClassEntity.isBooked: Boolean get() = bookabilityState is BookingStatus.Booked
/**
 * Only a Booked status with checkedIn true counts, so waitlisted and bookable classes are never
 * checked in.
 */
val ClassEntity.isCheckedIn: Boolean get() = (bookabilityState as? BookingStatus.Booked)?.checkedIn == true
val ClassEntity.isWaitlisted: Boolean get() = bookabilityState is BookingStatus.Waitlisted
val ClassEntity.isCancelled: Boolean get() = bookabilityState is BookingStatus.Cancelled
/**
 * Both the plain and the payment-required bookable states count as bookable.
 */
val ClassEntity.isBookable: Boolean
    get() = bookabilityState is BookingStatus.Bookable || bookabilityState is BookingStatus.BookablePaymentRequired
/**
 * Staff counts as present if an instructor is assigned or any assistant is listed, so an
 * unassigned class with one assistant still shows staff.
 */
val ClassEntity.hasStaff: Boolean get() = instructor != ClassInstructor.Unassigned || assistants.isNotEmpty()
val ClassEntity.hasFitmetrix: Boolean get() = isBooked

/** Whole minutes from now until the start; negative once started. */
val ClassEntity.minutesUntilStart: Int
    get() = when (val time = dateTime) {
        is ClassDateTime.ScheduleDateTime -> Duration.between(ZonedDateTime.now(), time.start).toMinutes().toInt()
        is ClassDateTime.DateOnlySchedule -> Duration.between(ZonedDateTime.now(), time.date.atStartOfDay(ZonedDateTime.now().zone)).toMinutes().toInt()
    }

/**
 * Date-only classes give their date. Timed ones give the start's local date in the start's own
 * zone, not the device's.
 */
val ClassDateTime.date: LocalDate
    get() = when (this) {
        is ClassDateTime.DateOnlySchedule -> date
        is ClassDateTime.ScheduleDateTime -> start.toLocalDate()
    }

/**
 * Date-only classes print the ISO date. Timed ones print the ISO date and time with the offset,
 * such as T18:00+02:00 for an evening start at +02:00.
 */
fun ClassDateTime.displayText(): String = when (this) {
    is ClassDateTime.DateOnlySchedule -> date.toString()
    is ClassDateTime.ScheduleDateTime -> start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}

/**
 * Null for date-only classes. For example, 18:00 to 19:15 gives 75; parts of a minute are
 * truncated.
 */
fun ClassDateTime.durationMinutes(): Long? = (this as? ClassDateTime.ScheduleDateTime)?.let { Duration.between(it.start, it.end).toMinutes() }

/** Whether the gym lets booked clients check themselves in (its self-booking switch). */
val com.weldaza.fma.core.domain.CartUpdate.allowsCheckIn: Boolean get() = isSelfBookingEnabled

/** The name a staff member is shown by. */
internal fun ClassInstructor.displayName(): staffname.StaffName = staffname.StaffName(
    when (this) {
        is ClassInstructor.Primary -> staff.name
        is ClassInstructor.Substitute -> staff.name
        is ClassInstructor.Assistant -> staff.name
        is ClassInstructor.Assigned -> staff.name
        // Unassigned yields an empty name, so callers must handle a blank StaffName.
        ClassInstructor.Unassigned -> ""
    }
)

/** The staff section follows the class settings' substitute highlighting. */
fun ClassStaffViewModel.setClassSettings(settings: booking.ClassSettings) =
    setClassEntity(classinfo.ClassInfo(settings.showSubstituteInRed))
