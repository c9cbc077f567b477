// Stand-in for an outside library not served here: the appointment API's request and response models.
package com.mindbodyonline.domain.apiModels

import com.mindbodyonline.domain.TimeRange
import kotlinx.serialization.Serializable

@Serializable
class BookAppointmentModel(val sessionTypeId: Int, val staffId: Int, val timeRange: TimeRange, val notes: String?)

/** A booked or requested appointment as the API returns it. */
@Serializable
class BookedAppointment(
    val appointmentId: Long? = null,
    val status: String? = null,
    val startDateTime: String? = null,
    val endDateTime: String? = null,
    val notes: String? = null,
)

@Serializable
class AppointmentBookedResponse(
    val appointments: Map<String, BookedAppointment>? = null,
    val requests: List<BookedAppointment>? = null,
    val errorMessages: List<String> = emptyList(),
)

/** A client's appointment visit. */
@Serializable
class GetAppointmentResponse(
    val appointmentTypeId: Long? = null,
    val appointmentTypeDescription: String? = null,
    val name: String? = null,
    val staff: com.mindbodyonline.domain.Staff? = null,
    val statuses: List<String>? = null,
    val visitDataId: Long? = null,
    val notes: String? = null,
    val siteVisitId: Long? = null,
    val userId: Long? = null,
    val siteName: String? = null,
    val locationName: String? = null,
    val siteLocationId: Long? = null,
    val siteId: Long? = null,
    val date: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val programType: String? = null,
)
