/*
 * Shapes of the JSON for visits, reviews, owners and spot reservations. A Visit keeps its date and
 * times as raw strings and nests its location, staff and optional class or appointment details.
 * SubmitReviewBody is the one shape here that is sent rather than received. When a required key is
 * absent, the type fails to decode, and so does its enclosing response.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** One visit of a client, as the visits API sends it; date and times are local to the location. */
@Serializable
data class Visit(
    val siteVisitId: Long? = null,
    val programTypeValue: String? = null,
    val name: String? = null,
    val description: String? = null,
    val dateValue: String? = null,
    val startTimeValue: String? = null,
    val endTimeValue: String? = null,
    val location: VisitLocation? = null,
    val staff: VisitStaff? = null,
    val maskStaff: Boolean? = null,
    val classVisitDetails: ClassVisitDetails? = null,
    val appointmentDetails: AppointmentDetails? = null,
)

/**
 * id, siteId, locationId and name are required. A missing phone becomes an empty string, and a
 * missing timeZoneId becomes null.
 */
@Serializable
data class VisitLocation(
    val id: Long,
    val siteId: Int,
    val locationId: Int,
    val name: String,
    val phone: String = "",
    val timeZoneId: String? = null,
)

@Serializable
data class VisitStaff(val id: Long, val name: String)

@Serializable
data class Waitlisting(val id: Long, val position: Int)

/**
 * The three format flags default to false, so a visit whose server sends none of them has every
 * flag off.
 */
@Serializable
data class ClassVisitDetails(
    val classId: Long? = null,
    val classInstanceId: Long? = null,
    val signedIn: Boolean? = null,
    val hasSubstituteStaff: Boolean? = null,
    val waitlisting: Waitlisting? = null,
    val totalReviews: Int? = null,
    val averageReviewRating: Float? = null,
    val cancellabilityStatus: String? = null,
    val isInPerson: Boolean = false,
    val isLorrenorLivestream: Boolean = false,
    val isOtherLivestream: Boolean = false,
    val livestreamMeetingLink: String? = null,
)

/**
 * Every field is optional, including its own cancellabilityStatus string.
 */
@Serializable
data class AppointmentDetails(
    val appointmentTypeId: Int? = null,
    val visitDataId: Long? = null,
    val cancellabilityStatus: String? = null,
    val notes: String? = null,
)

/** One page of a client's visits. */
@Serializable
data class UserVisitsResponse(val visits: List<Visit>, val page: Int, val totalCount: Int)

@Serializable
data class VisitCountResponse(val count: Int)

/**
 * lateCancel is required, as are the id and the status string.
 */
@Serializable
data class VisitCancelResponse(val siteVisitId: Long, val status: String, val lateCancel: Boolean)

@Serializable
data class OwnerProfileResponse(val ownerId: Int, val name: String)

/**
 * classInstanceId is a string here, unlike the numeric ids elsewhere.
 */
@Serializable
data class SpotReservationResponse(val classInstanceId: String, val spotId: String, val status: String)

/** A review of a visit, as the reviews API sends it. */
@Serializable
data class ReviewResponse(
    val id: Long,
    val reviewId: Long,
    val rating: Int,
    val text: String = "",
    val className: String = "",
    val date: String = "",
    val siteId: Long = 0,
    val locationId: Int = 0,
)

/**
 * Has no defaults, so every field must be given and is always encoded.
 */
@Serializable
data class SubmitReviewBody(
    val siteVisitId: Long,
    val rating: Int,
    val text: String,
    val className: String,
    val date: String,
    val ownerId: Int,
    val userId: String,
    val firstName: String,
    val lastName: String,
    val email: String,
)
