/*
 * Fetches appointment add-on services in one of two ways, chosen by the input variant. One way
 * uses location and appointment-type standard ids. The other uses numeric site, location and
 * appointment-type ids, and the site and location fall back to the currently selected location.
 * Missing or zero ids return Failure without calling the repository. Any Success from the
 * repository is filtered down to available items.
 */
package com.weldaza.fma.feature.book.appointment.domain.interactor

import booking.AvailabilityResult
import bookinginput.AddOnServicesInput
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/**
 * Interactor for fetching appointment add-on services
 */
class GetAppointmentAddOnServices(
    private val appointmentRepository: AppointmentRepository,
    private val getSelectedLocation: GetSelectedLocation
) : SuspendUseCase<AddOnServicesInput?, AvailabilityResult> {

    /**
     * A null input throws IllegalArgumentException instead of returning Failure.
     */
    override suspend operator fun invoke(param: AddOnServicesInput?): AvailabilityResult = param?.let {
        when (it) {
            is AddOnServicesInput.ByStandardIds -> fetchByStandardIds(it)
            is AddOnServicesInput.BySiteAndLocation -> fetchBySiteAndLocation(it)
        }
    } ?: throw IllegalArgumentException()

    private suspend fun fetchByStandardIds(params: AddOnServicesInput.ByStandardIds): AvailabilityResult {
        val locationID = params.locationStandardId
        val sessionTypeId = params.appointmentTypeStandardId

        // A null or empty standard id on either side returns Failure before any repository call.
        if (locationID.getStandardId().isNullOrEmpty() || sessionTypeId.getStandardId().isNullOrEmpty()) {
            return AvailabilityResult.Failure()
        }

        return appointmentRepository.fetchAddOnServices(locationID, sessionTypeId).onlyAvailable()
    }

    private suspend fun fetchBySiteAndLocation(params: AddOnServicesInput.BySiteAndLocation): AvailabilityResult {
        val siteId: Long?
        val locationId: Long?
        // Both ids come from the selected location unless the input supplies both
        if (params.siteId != null && params.locationId != null) {
            // If the input supplies only one of the two ids, it is ignored, and both are taken
            // from the selected location.
            siteId = params.siteId
            locationId = params.locationId
        } else {
            val selected = getSelectedLocation.getSelectedLocation()
            siteId = selected.siteId
            locationId = selected.locationId
        }

        // A zero value for any of the three ids counts as absent and returns Failure.
        if (params.appointmentTypeId == 0 || siteId == 0L || locationId == 0L) {
            return AvailabilityResult.Failure()
        }

        return appointmentRepository.fetchAvailability(
            siteId.toString(),
            locationId.toString(),
            params.appointmentTypeId.toString()
        ).onlyAvailable()
    }

    /**
     * Filters out unavailable add-on services from a successful result.
     * Other results pass through unchanged.
     */
    private fun AvailabilityResult.onlyAvailable(): AvailabilityResult =
        if (this is AvailabilityResult.Success) {
            // A Success whose items are all unavailable stays a Success, with an empty list.
            AvailabilityResult.Success(items.filter { it.isAvailable })
        } else {
            this
        }
}
