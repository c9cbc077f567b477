/*
 * Copies an appointment response onto a new AppointmentTypeVisit. Each absent id becomes 0, a
 * missing staff becomes an empty Staff and missing statuses become an empty array, while text,
 * date and time fields pass through unchanged.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.AppointmentStatus
import com.mindbodyonline.domain.AppointmentTypeVisit
import com.mindbodyonline.domain.Staff
import com.mindbodyonline.domain.apiModels.GetAppointmentResponse

fun GetAppointmentResponse.toDomain(): AppointmentTypeVisit {
    return AppointmentTypeVisit().apply {
        AppointmentTypeID = appointmentTypeId?.toInt() ?: 0
        AppointmentTypeDescription = appointmentTypeDescription
        Name = name
        Staff = this@toDomain.staff ?: Staff()
        Statuses = this@toDomain.statuses?.toTypedArray() ?: emptyArray()
        VisitDataId = visitDataId?.toInt() ?: 0
        Notes = this@toDomain.notes
        SiteVisitID = this@toDomain.siteVisitId?.toLong() ?: 0
        UserID = this@toDomain.userId?.toInt() ?: 0
        SiteName = this@toDomain.siteName
        LocationName = this@toDomain.locationName
        SiteLocationID = this@toDomain.siteLocationId?.toInt() ?: 0
        SiteID = this@toDomain.siteId?.toInt() ?: 0
        Date = this@toDomain.date
        StartTime = this@toDomain.startTime
        EndTime = this@toDomain.endTime
        ProgramType = this@toDomain.programType
    }
}
