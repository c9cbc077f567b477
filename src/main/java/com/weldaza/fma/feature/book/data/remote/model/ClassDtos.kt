/*
 * Wire shapes for the class endpoints, read and written with kotlinx.serialization. ClassDto is
 * the root a class listing decodes into, and it nests the location, staff, resource and
 * booking-status objects. BookClassRequest goes the other way as the body of a booking, and
 * ClassPaymentStatusDto answers whether a class needs payment. A field with a default may be
 * missing from the JSON. A field without one must be present, or decoding fails.
 */
package com.weldaza.fma.feature.book.data.remote.model

import kotlinx.serialization.Serializable

/**
 * Both guest names default to null, so a booking with no guest needs only classId.
 */
@Serializable
data class BookClassRequest(val classId: Long, val guestFirstName: String? = null, val guestLastName: String? = null)

/** One class as the backend sends it, with the asking user's booking in [bookingStatus]. */
@Serializable
data class ClassDto(
    val id: Long,
    val programId: Long = 0,
    val classTypeId: Long = 0,
    val classDescriptionId: Long = 0,
    val name: String,
    val description: String = "",
    val capacity: Int = 0,
    val bookedCount: Int = 0,
    val location: ClassLocationDto,
    val startDateTime: String,
    val endDateTime: String,
    val staff: StaffDto? = null,
    val assistants: List<StaffDto> = emptyList(),
    val resource: ResourceDto? = null,
    val bookingStatus: BookingStatusDto,
    val prerequisiteNotes: String = "",
    val livestreamLink: String? = null,
)

@Serializable
data class ClassLocationDto(
    val id: Long,
    val siteId: Int,
    val locationId: Int,
    val name: String,
    val phone: String = "",
    val timeZone: String,
)

@Serializable
data class StaffDto(val id: Long, val name: String, val isSubstitute: Boolean = false)

@Serializable
data class ResourceDto(val id: Long, val name: String)

/** [type] names a core BookingStatus case; the ids are set for Booked and Waitlisted. */
@Serializable
data class BookingStatusDto(
    val type: String,
    val statusId: Int = 0,
    val visitId: Long = 0,
    val waitlistId: Long = 0,
    val waitlistPosition: Int = 0,
    val checkedIn: Boolean = false,
)

@Serializable
data class ClassPaymentStatusDto(val classId: Long, val paymentRequired: Boolean, val passName: String? = null)
