package com.weldaza.fma.feature.book.appointment.data.repository

import booking.AvailabilityResult
import booking.BookableTimesResult
import booking.PricingResult
import booking.ServicesResult
import com.weldaza.fma.core.domain.AppointmentBookingResult
import com.weldaza.fma.core.domain.AppointmentResult
import com.weldaza.fma.core.domain.LocationsResult
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.SessionType
import java.util.Date
import com.weldaza.fma.core.functional.Result2

/**
 * Repository for appointment-related operations.
 * Handles booking settings, availability, and appointment type details.
 */
interface AppointmentRepository {
    /**
     * Fetches booking settings/services from the repository.
     * @param siteId The site identifier
     * @return Result containing booking services
     */
    suspend fun fetchBookingSettings(siteId: String): ServicesResult

    /**
     * Fetches appointment type details for a given appointment type standard ID.
     * @param appointmentTypeStandardId The appointment type standard ID
     * @return Result containing pricing details
     */
    suspend fun fetchAppointmentType(appointmentTypeStandardId: String): PricingResult

    /**
     * Fetches detailed location information for a studio standard ID.
     * @param studioStandardId The studio standard ID
     * @return Result containing locations
     */
    suspend fun fetchStudioDetails(studioStandardId: String): LocationsResult

    /**
     * Fetches add-on services for location and appointment type.
     * @param locationStandardId The location standard ID
     * @param appointmentTypeStandardId The appointment type standard ID
     * @return Result containing add-on services
     */
    suspend fun fetchAddOnServices(
        locationStandardId: StandardIdDataModel,
        appointmentTypeStandardId: StandardIdDataModel
    ): AvailabilityResult

    /**
     * Fetches available sessions/time slots for a given session type and time range.
     * @param siteId The site identifier string
     * @param location The location domain model
     * @param sessionType The session type domain model
     * @param startDateTime Start of time range
     * @param endDateTime End of time range
     * @param staffId Selected staff member IDs
     * @return Result containing available times/sessions
     */
    suspend fun fetchSessions(
        siteId: String,
        location: Location,
        sessionType: SessionType,
        startDateTime: String,
        endDateTime: String,
        staffId: Array<Long>?
    ): BookableTimesResult

    /**
     * Fetches add-on services for a site, location and appointment type.
     * @param siteId The site identifier
     * @param locationId The location identifier
     * @param appointmentTypeId The appointment type identifier
     * @return AvailabilityResult containing add-on services
     */
    suspend fun fetchAvailability(
        siteId: String,
        locationId: String,
        appointmentTypeId: String
    ): AvailabilityResult

    /**
     * @param siteId The site identifier
     * @param visitId The visit identifier
     * @param userId The user identifier
     */
    suspend fun isAppointmentAvailable(
        siteId: String,
        visitId: String,
        userId: String
    ): Boolean

    /**
     * Creates a new appointment booking.
     *
     * @param sessionTypeId The session type identifier
     * @param staffId The staff identifier
     * @param startTime Start of the appointment
     * @param endTime End of the appointment
     * @param notes Additional notes for the appointment
     * @param userId The user identifier
     * @param locationId The location identifier
     * @param siteId The site identifier
     * @return AppointmentBookingResult of the booking
     */
    suspend fun createAppointment(
        sessionTypeId: String,
        staffId: String,
        startTime: Date,
        endTime: Date,
        notes: String,
        userId: String,
        locationId: String,
        siteId: String
    ): AppointmentBookingResult

    /**
     * Fetches details for an appointment.
     * @param siteId The site identifier
     * @param visitId The visit identifier
     * @param userId The user identifier
     * @return AppointmentResult containing appointment data
     */
    suspend fun fetchAppointmentDetails(
        siteId: String,
        visitId: String,
        userId: String
    ): AppointmentResult

    /** Cancels visit [visitId] of [userId] at [siteId]. */
    suspend fun cancelAppointment(siteId: String, visitId: String, userId: String): Result2<Unit>
}
