/*
 * Holds three use cases for the appointment flow: the site's services, an appointment type's
 * pricing, and a session type's bookable times. Each one reads the selected location where it
 * needs to and asks the appointment repository. Repository results are passed through or reshaped.
 * The only additions are a program filter and a guard against a missing id.
 */
package com.weldaza.fma.feature.book.appointment.domain.interactor

import booking.PricingResult
import booking.ServicesResult
import bookingmodel.BookableTimesResult
import bookingrequest.BookableTimesParams
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.model.Location
import booking.BookableTimesResult as RepositoryTimes

/** The selected location's site's appointment services, only those of the given programs when ids are given. */
class GetAppointmentServices(
    private val appointmentRepository: AppointmentRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : SuspendUseCase<List<Int>?, ServicesResult> {
    /**
     * A null or empty list means no filter. For example, ids [2, 5] keep only items whose
     * programId is 2 or 5. A non-success result is returned as it is.
     */
    override suspend fun invoke(param: List<Int>?): ServicesResult {
        val siteId = getSelectedLocation.getSelectedLocation().siteId
        return when (val result = appointmentRepository.fetchBookingSettings(siteId.toString())) {
            is ServicesResult.Success ->
                if (param.isNullOrEmpty()) result else ServicesResult.Success(result.items.filter { it.programId in param })
            else -> result
        }
    }
}

/** The pricing options of an appointment type, by its standard id. */
class GetAppointmentPricingOptions(
    private val appointmentRepository: AppointmentRepository,
) : SuspendUseCase<String?, PricingResult> {
    /**
     * A null or empty id fails at once without calling the repository.
     */
    override suspend fun invoke(param: String?): PricingResult =
        if (param.isNullOrEmpty()) PricingResult.Failed("No standard id") else appointmentRepository.fetchAppointmentType(param)
}

/** Bookable ranges of the session type at the selected location, for every staff member offering it. */
class GetBookableTimes(
    private val appointmentRepository: AppointmentRepository,
    private val getSelectedLocation: GetSelectedLocation,
) : SuspendUseCase<BookableTimesParams, BookableTimesResult> {
    override suspend fun invoke(param: BookableTimesParams): BookableTimesResult {
        val selected = getSelectedLocation.getSelectedLocation()
        // The repository takes a Location model, so one is built from the selected location, with
        // siteId converted to Int.
        val location = Location(
            id = selected.locationId,
            siteId = selected.siteId.toInt(),
            name = selected.locationName,
            address = selected.address,
        )
        // The site id is sent as text and the last argument is null. Each repository outcome maps
        // to the matching result: times, an error code or a message.
        return when (val result = appointmentRepository.fetchSessions(
            selected.siteId.toString(), location, param.sessionType, param.startDateTime, param.endDateTime, null,
        )) {
            is RepositoryTimes.Success -> BookableTimesResult.Success(result.times)
            is RepositoryTimes.Errors -> BookableTimesResult.ErrorCode(result.error)
            is RepositoryTimes.Failed -> BookableTimesResult.ErrorMessage(result.message)
        }
    }
}
