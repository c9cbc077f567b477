/*
 * Fetches staff availability for an appointment type at the selected location, and returns a
 * Failure result when the location's site or location id is zero.
 */
package com.weldaza.fma.feature.staff.domain.interactor

import app.data.BookingRepository
import result.PageResult
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

class GetStaffForAppointmentType(
    private val staffRepository: BookingRepository,
    private val getSelectedLocation: GetSelectedLocation
) : SuspendUseCase<Int?, PageResult> {

    override suspend fun invoke(params: Int?): PageResult {
        // A null appointment type id skips the let block and reaches the elvis, which throws.
        return params?.let { appointmentTypeId ->
            val location = getSelectedLocation.getSelectedLocation()

            // A zero in either id yields a Failure without calling the repository.
            if (location.siteId == 0L || location.locationId == 0L) {
                PageResult.Failure("GetStaffForAppointmentType invalid wap location")
            } else {
                staffRepository.getAvailability(location.siteId, location.locationId, appointmentTypeId)
            }
        } ?: throw IllegalArgumentException("Missing param")
    }
}
