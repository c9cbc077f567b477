/*
 * Converts an AppointmentTypeVisit into the app's ScheduleItem, Appointment and cancel status. The
 * visit's date and time strings are combined into local date-times, and the Appointment writes
 * those back as text with no offset. Location, session type and staff are built the same way for
 * both targets.
 */
package visitmapping

import com.mindbodyonline.domain.AppointmentTypeVisit
import com.mindbodyonline.domain.VisitCancelStatus
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.model.Staff
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** An appointment visit (its date and times local to its location) as the details screen shows it. */
object VisitMapper {
    /**
     * Parses the visit's Date and the given time with ISO formats. A null time or any parse
     * failure gives null instead of throwing, so a time such as 9:30 without a leading zero yields
     * null.
     */
    private fun at(visit: AppointmentTypeVisit, time: String?): LocalDateTime? =
        runCatching { LocalDate.parse(visit.Date).atTime(LocalTime.parse(time)) }.getOrNull()

    /**
     * Always writes seconds and never an offset; the zone is carried separately in
     * Location.timeZoneId.
     */
    private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    private fun location(visit: AppointmentTypeVisit, timeZoneId: String?) =
        Location(id = visit.SiteLocationID.toLong(), siteId = visit.SiteID, name = visit.LocationName, timeZoneId = timeZoneId)

    private fun sessionType(visit: AppointmentTypeVisit) = SessionType(visit.AppointmentTypeID, visit.Name, visit.AppointmentTypeDescription)

    /**
     * Start and end are parsed again on every call; a missing end leaves localEndDateTime null,
     * and a missing staff name becomes empty.
     */
    fun toScheduleItem(visit: AppointmentTypeVisit, timeZoneId: String?) = ScheduleItem(
        id = visit.SiteVisitID.toInt(),
        sessionType = sessionType(visit),
        location = location(visit, timeZoneId),
        staff = Staff(visit.Staff.id, visit.Staff.name.orEmpty()),
        localStartDateTime = at(visit, visit.StartTime),
        localEndDateTime = at(visit, visit.EndTime),
    )

    /**
     * status takes only the first of the visit's statuses, or null when the list is empty.
     */
    fun toAppointment(visit: AppointmentTypeVisit, timeZoneId: String?) = Appointment(
        appointmentID = visit.SiteVisitID,
        status = visit.Statuses.firstOrNull(),
        startDateTimeString = at(visit, visit.StartTime)?.format(iso),
        endDateTimeString = at(visit, visit.EndTime)?.format(iso),
        notes = visit.Notes,
        sessionType = sessionType(visit),
        location = location(visit, timeZoneId),
        staff = Staff(visit.Staff.id, visit.Staff.name.orEmpty()),
    )

    /** From the visit's statuses ("Cancellable", "LateCancellable"); anything else can't be cancelled. */
    fun toCancelStatus(visit: AppointmentTypeVisit): VisitCancelStatus = when {
        "LateCancellable" in visit.Statuses -> VisitCancelStatus.CANCELLABLE_LATE
        "Cancellable" in visit.Statuses -> VisitCancelStatus.CANCELLABLE
        else -> VisitCancelStatus.NOT_CANCELLABLE
    }
}
