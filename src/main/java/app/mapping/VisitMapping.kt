/*
 * Builds a VisitEntity from a remote Visit. It parses the schedule, converts location, staff and
 * booking details, and starts the rating state as Idle. Missing text falls back to empty strings
 * and a missing siteVisitId to 0. A missing location, or a visit with neither class nor
 * appointment details, throws IllegalStateException.
 */
package app.mapping

import app.mapping2.toAppointmentDetailsEntity
import app.mapping2.toDomain
import com.weldaza.fma.core.data.remote.model.Visit
import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.common.text.toLocalDate
import com.weldaza.fma.feature.common.text.toZonedDateTime
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.mindbodyonline.domain.ProgramType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Converts a [Visit] to a [VisitEntity].
 */
internal fun Visit.toVisitDomain(): VisitEntity {
    val programType = ProgramType.fromString(programTypeValue)
    val name = name.orEmpty()
    val description = description.orEmpty()
    val id = this.siteVisitId ?: 0

    // The visit is a date only schedule if start and end are the same
    val classTime = if (this.startTimeValue == this.endTimeValue) {
        // Equal start and end times, both null included, take this branch. A missing date falls
        // back to LocalDate.MIN.
        val date = dateValue?.let {
            it.toLocalDate(
                DateTimeFormatter.ISO_DATE
            )
        } ?: LocalDate.MIN
        ClassDateTime.DateOnlySchedule(date)
    } else {
        // Joins the date and time with a T to match ISO_LOCAL_DATE_TIME, so a date and 09:00 give
        // "<date>T09:00". A null date or time is interpolated as the text null.
        val startDateTimeString = "$dateValue" + "T" + startTimeValue
        val endDateTimeString = "$dateValue" + "T" + endTimeValue

        // The text is parsed in the location's time zone when one is given. A null result falls
        // back to LocalDateTime.MIN in the device's default zone.
        val start = startDateTimeString.toZonedDateTime(
            formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME,
            zoneId = location?.timeZoneId,
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        val end = endDateTimeString.toZonedDateTime(
            formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME,
            zoneId = location?.timeZoneId,
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        ClassDateTime.ScheduleDateTime(start, end)
    }

    // A location is required, and a visit without one fails the whole conversion.
    val location = this.location?.toClassInfo() ?: throw IllegalStateException()

    // Absent staff maps to NotAssigned, not to an error.
    val instructor = this.staff?.toStaffDomain()?.let {
        ClassInstructor.Assigned(it)
    } ?: ClassInstructor.NotAssigned

    val maskInstructor =
        this.maskStaff ?: false

    // Class details take precedence. Appointment details are used only when class details are
    // null, and the conversion throws if those are missing as well.
    val bookingItem = this.classVisitDetails?.let {
        BookingItem.ClassItem(it.toDomain())
    } ?: BookingItem.AppointmentItem(
        this.appointmentDetails?.toAppointmentDetailsEntity() ?: throw IllegalStateException()
    )

    return VisitEntity(
        programType = programType,
        name = name,
        description = description,
        siteVisitId = id,
        dateTime = classTime,
        location = location,
        staffState = instructor,
        maskStaff = maskInstructor,
        details = bookingItem,
        ratingState = LoadState.Idle,
    )
}
