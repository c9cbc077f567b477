/*
 * Wraps several remote sources behind one appointment repository: a connect service for reading
 * and cancelling visits, a REST service for booking and bookable times, a v4 service for service
 * and add-on lists, and a ConsPlatClient for standard-id lookups. Each method catches exceptions
 * and turns both HTTP and mapping outcomes into a sealed domain result, so callers branch on
 * result types rather than handle errors. Booking and cancelling call homeModules.clear() once the
 * server call returns, so cached visit data is reloaded afterwards. Error text from the booking
 * API is sorted into payment, slot and generic failures by toBookingResult.
 */
package com.weldaza.fma.feature.book.appointment.data.repository

import app.data.VisitRepository2
import app.mapping2.toDomain
import appointmentmapper.RestAppointmentMapper
import appointmentservice.AppointmentConnectService
import appointmentservice.AppointmentRestService
import bookingmapper.AddOnServicesMapper
import bookingmapper.BookableTimesMapper
import bookingmapper.ConsPlatAddOnServicesMapper
import bookingmapper.PricingMapper
import bookingmapper.ServicesMapper
import booking.AvailabilityResult
import booking.BookableTimesResult
import booking.PricingResult
import booking.ServicesResult
import com.weldaza.fma.core.data.remote.model.gsonadapter.JsonParser
import com.weldaza.fma.core.data.remote.service.ConnectV4Service
import com.weldaza.fma.core.domain.AppointmentBookingResult
import com.weldaza.fma.core.domain.AppointmentResult
import com.weldaza.fma.core.domain.LocationsResult
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.feature.book.appointment.domain.model.AppointmentBookableTimesErrors
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.SessionType
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.mindbodyonline.data.services.MbAuth
import com.mindbodyonline.domain.TimeRange
import com.mindbodyonline.domain.apiModels.AppointmentBookedResponse
import com.mindbodyonline.domain.apiModels.BookAppointmentModel
import consplatresult.ConsPlatResult
import retrofit2.HttpException
import java.util.Calendar
import java.util.Date
import com.weldaza.fma.core.functional.Result2

/**
 * Only mbAuth is a plain constructor parameter; it is read once, while the ConsPlatClient below is
 * built, and is not kept as a field.
 */
class AppointmentRepositoryImpl(
    mbAuth: MbAuth,
    private val appointmentConnectService: AppointmentConnectService,
    private val appointmentRestService: AppointmentRestService,
    private val connectV4Service: ConnectV4Service,
    private val jsonParser: JsonParser,
    private val homeModules: VisitRepository2) :
    AppointmentRepository {
    /**
     * Built once per repository instance from the tokens held at construction time, with a missing
     * access or refresh token replaced by a fallback, so later token changes are not seen by this
     * client.
     */
    private val consPlatClient: ConsPlatClient = ConsPlatClient(
        createHttpClient(
            mbAuth.getToken()?.accessToken ?: "",
            mbAuth.getToken()?.refreshToken ?: ""
        ),
        "8.0.1",
        ConsPlatClient.ConsplatEnvironment.PRODUCTION
    )

    /**
     * Returns Success with the mapped visit; HTTP 400 and 404 both become NotFound, while any
     * other status or a non-HTTP exception becomes Failure with the exception message.
     */
    override suspend fun fetchAppointmentDetails(siteId: String, visitId: String, userId: String): AppointmentResult {
        try {
            val response = appointmentConnectService.getAppointment(siteId, visitId, userId)
            return AppointmentResult.Success(response.toDomain())
        } catch (e: Exception){
            // The safe cast yields a null code for non-HTTP exceptions, which falls through to the
            // else branch.
            when ((e as? HttpException)?.code()) {
                400 -> { return AppointmentResult.NotFound}
                404 -> { return AppointmentResult.NotFound}
                else -> { return AppointmentResult.Failure(e.message) }
            }
        }
    }

    override suspend fun isAppointmentAvailable(
        siteId: String,
        visitId: String,
        userId: String
    ): Boolean {
        // The visit is available when it can still be read; nothing is changed on the server.
        return runCatching { appointmentConnectService.getAppointment(siteId, visitId, userId) }.isSuccess
    }

    /**
     * Returns Success only for a 2xx response; a non-2xx response is wrapped in an HttpException,
     * and a thrown exception is passed through as the failure.
     */
    override suspend fun cancelAppointment(siteId: String, visitId: String, userId: String): Result2<Unit> = try {
        val response = appointmentConnectService.cancelAppointment(siteId, visitId, userId)
        // The clear runs before the status check, so it also happens on a non-2xx response, but
        // not when the call throws.
        homeModules.clear()
        if (response.isSuccessful) Result2.Success(Unit) else Result2.Failure(HttpException(response))
    } catch (e: Exception) {
        Result2.Failure(e)
    }

    /**
     * A 2xx response with a null body counts as failure, the same as a non-2xx response.
     */
    override suspend fun fetchBookingSettings(siteId: String): ServicesResult {
        try {
            val response = connectV4Service.getAppointmentServices(siteId)
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {
                val mappedResponse = ServicesMapper.toDomain(responseBody)
                return ServicesResult.Success(mappedResponse)
            }
            return ServicesResult.Failed("Failed or response body is empty")
        } catch (e: Exception){
            return ServicesResult.Failed(e.message)
        }
    }

    /**
     * Reads add-on services from the v4 service; success needs both a 2xx status and a non-null
     * body.
     */
    override suspend fun fetchAvailability(
        siteId: String,
        locationId: String,
        appointmentTypeId: String
    ): AvailabilityResult {
        try {
            val response = connectV4Service.getAppointmentAddOnServices(siteId, locationId, appointmentTypeId)
            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null) {
                val mappedResponse = AddOnServicesMapper.toDomain(responseBody)
                return AvailabilityResult.Success(mappedResponse)
            }
            return AvailabilityResult.Failure("Failed or response body is empty")
        } catch (e: Exception){
            return AvailabilityResult.Failure(e.message)
        }
    }

    /**
     * Booking result priority: first booked appointment, then first pending request, then the
     * first error message, then a generic failure.
     */
    override suspend fun createAppointment(
        sessionTypeId: String,
        staffId: String,
        startTime: Date,
        endTime: Date,
        notes: String,
        userId: String,
        locationId: String,
        siteId: String
    ): AppointmentBookingResult {
        // The booking model takes the times as Calendar values, so each Date is copied into its
        // own Calendar instance.
        val timeRange = TimeRange()
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startTime
        timeRange.start = startCalendar

        val endCalendar = Calendar.getInstance()
        endCalendar.time = endTime
        timeRange.end = endCalendar

        // These conversions run before the try, so a non-numeric sessionTypeId or staffId throws
        // to the caller instead of becoming a Failure result.
        val appointmentBooking = BookAppointmentModel(
            sessionTypeId.toInt(),
            staffId.toInt(),
            timeRange,
            notes)

        try {
            // A single booking is sent as a one-element array.
            val response = appointmentRestService.bookAppointment(siteId, locationId, userId, null, arrayOf(appointmentBooking))
            // Clearing happens as soon as the call returns, whatever the response says, so even an
            // error response refreshes the cached visits.
            homeModules.clear()

            // First check the booked appointments and take the first one
            if (!response.appointments.isNullOrEmpty() && response.appointments.values.isNotEmpty()) {
                val firstAppointment = response.appointments.values.first()
                return AppointmentBookingResult.Success(RestAppointmentMapper.toDomain(firstAppointment))
            }

            // Then fallback to requests if available
            if (!response.requests.isNullOrEmpty()) {
                val firstRequest = response.requests.first()
                return AppointmentBookingResult.Success(RestAppointmentMapper.toDomain(firstRequest))
            }
            // Only the first error message is classified; for example, "Slot already booked" here
            // gives SlotUnavailable.
            if (response.errorMessages.isNotEmpty()) {
                return toBookingResult(response.errorMessages[0])
            }
            return AppointmentBookingResult.Failure("Unknown error")
        } catch (e: Exception) {
            // A failed HTTP call may still carry the booking response shape in its error body, so
            // that body is parsed to find the error messages.
            if (e is HttpException) {
                val httpResponse = e.response()
                if (httpResponse != null) {
                    // The error body may carry the booking error messages
                    val errorBody = runCatching { httpResponse.errorBody()?.source()?.let { jsonParser.parse(it, AppointmentBookedResponse::class) } }.getOrNull()
                    // A parse failure or an empty body leaves errorBody null and falls through to
                    // the generic Failure below.
                    if (errorBody != null)
                        return if (errorBody.errorMessages.isNotEmpty()) toBookingResult(errorBody.errorMessages[0]) else AppointmentBookingResult.Failure(e.message)
                }
            }
            // Used for non-HTTP exceptions, HTTP errors without a response, and error bodies that
            // could not be read.
            return AppointmentBookingResult.Failure(e.message)
        }
    }

    /**
     * Uses the standard ids rather than site ids and asks ConsPlatClient for add-ons, mapped with
     * a different mapper from fetchAvailability.
     */
    override suspend fun fetchAddOnServices(
        locationStandardId: StandardIdDataModel,
        appointmentTypeStandardId: StandardIdDataModel
    ): AvailabilityResult {
        try {
            val locationId = locationStandardId.getStandardId()
            val appointmentTypeId = appointmentTypeStandardId.getStandardId()
            // Both ids must be present and non-empty; otherwise no request is sent.
            if (locationId.isNullOrEmpty() || appointmentTypeId.isNullOrEmpty())
                return AvailabilityResult.Failure("Standards Ids failed")

            // ConsPlatClient returns a result type instead of throwing, but the surrounding catch
            // still covers any exception it raises.
            val response = consPlatClient.getAppointmentAddOns(locationId, appointmentTypeId)
            when (response) {
                is ConsPlatResult.Success -> {
                    val mappedResponse = ConsPlatAddOnServicesMapper.toDomain(response.value)
                    return AvailabilityResult.Success(mappedResponse)
                }
                is ConsPlatResult.Failure -> {
                    val error = response.error
                    return AvailabilityResult.Failure("Get Appointment add ons failed")
                }
            }
        } catch (e: Exception){
            return AvailabilityResult.Failure(e.message)
        }
    }

    /**
     * Loads pricing options for an appointment type by its standard id; a client failure yields a
     * fixed message rather than the client's error text.
     */
    override suspend fun fetchAppointmentType(appointmentTypeStandardId: String): PricingResult {
        try {
            val response = consPlatClient.getAppointmentServicePricingOptions(appointmentTypeStandardId)
            when (response) {
                is ConsPlatResult.Success -> {
                    val mappedResponse = PricingMapper.toDomain(response.value)
                    return PricingResult.Success(pricingDetails =  mappedResponse)
                }
                is ConsPlatResult.Failure -> {
                    val error = response.error
                    return PricingResult.Failed("API failed")
                }
            }
        } catch (e: Exception){
            return PricingResult.Failed(e.message)
        }
    }

    /**
     * Fetches bookable time ranges and sorts known server error texts into dedicated error
     * results.
     */
    override suspend fun fetchSessions(
        siteId: String,
        location: Location,
        sessionType: SessionType,
        startDateTime: String,
        endDateTime: String,
        staffId: Array<Long>?
    ): BookableTimesResult {
        try {
            // A location without an id is sent as 0.
            val locationId = location.id ?: 0
            val appointmentTypeId = sessionType.id.toInt()
            val appointmentBookableTimes = appointmentRestService.getStaffBookableTimeRanges(siteId, locationId, appointmentTypeId, startDateTime, endDateTime, staffId)

            val errorsList = appointmentBookableTimes.errors
            // Errors are matched by substring and checked in a fixed order, so a list with both
            // the members-only and holiday texts yields ONLY_FOR_MEMBERS; any other error text
            // still produces Success with the mapped times.
            if (!errorsList.isNullOrEmpty()) {
                // Map known error messages to their specific error types
                errorsList.firstOrNull { error -> error.contains(AppointmentBookableTimesErrors.ONLY_FOR_MEMBERS.message) }?.let {
                    return BookableTimesResult.Errors(AppointmentBookableTimesErrors.ONLY_FOR_MEMBERS)
                }
                errorsList.firstOrNull { error -> error.contains(AppointmentBookableTimesErrors.HOLIDAY.message) }?.let {
                    return BookableTimesResult.Errors(AppointmentBookableTimesErrors.HOLIDAY)
                }
                return BookableTimesResult.Success(BookableTimesMapper.toDomain(appointmentBookableTimes, location))
            }
            return BookableTimesResult.Success(BookableTimesMapper.toDomain(appointmentBookableTimes, location))
        } catch (e: Exception) {
            return BookableTimesResult.Failed(e.message)
        }
    }

    /**
     * Unlike the other ConsPlatClient calls, the client's own error message is passed on in the
     * failure.
     */
    override suspend fun fetchStudioDetails(studioStandardId: String): LocationsResult {
        try {
            val response = consPlatClient.getAppointmentLocations(studioStandardId)
            when (response) {
                is ConsPlatResult.Success -> {
                    return LocationsResult.Success(locations = response.value)
                }
                is ConsPlatResult.Failure -> {
                    val error = response.error
                    return LocationsResult.Failed(error.message)
                }
            }
        } catch (e: Exception) {
            return LocationsResult.Failed(e.message)
        }
    }

    // Maps a booking error message to the matching booking result
    private fun toBookingResult(errorMessage: String): AppointmentBookingResult {
        // Lowercasing makes the matching case-insensitive: "Time is NOT valid" matches "time is
        // not valid" and gives SlotUnavailable.
        val lower = errorMessage.lowercase()
        val noPricingOption = "you do not have a pricing option".lowercase()
        val slotUnavailableIndicators = listOf(
            "time is not valid",
            "slot already booked",
            "conflicts with private appointment"
        )

        return when {
            // The pricing-option check runs before the slot checks, so a message containing both
            // is reported as PaymentRequired.
            lower.contains(noPricingOption) -> AppointmentBookingResult.PaymentRequired
            slotUnavailableIndicators.any { lower.contains(it) } -> {
                AppointmentBookingResult.SlotUnavailable
            }
            else -> AppointmentBookingResult.Failure(errorMessage)
        }
    }

    companion object
}
