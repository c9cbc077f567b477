/*
 * Passes the booking request's fields, the selected member's identity id and the selected
 * location's site id to one repository call.
 */
package com.weldaza.fma.feature.familyaccounts.domain.interactor

import bookingrequests.BookingRequest
import com.weldaza.fma.core.domain.AppointmentBookingResult
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/** Books an appointment at the selected site for the selected family member. */
class BookAppointment(
    private val repository: AppointmentRepository,
    private val getSelectedLocation: GetSelectedLocation,
    private val getUserId: GetSelectedIdentityUserId,
) {
    suspend operator fun invoke(request: BookingRequest): AppointmentBookingResult {
        // Without a selected member it returns a failure result and never calls the repository.
        val userId = getUserId()?.value ?: return AppointmentBookingResult.Failure("Not signed in")
        return with(request) {
            // The site id comes from the selected location at call time and is sent as text.
            repository.createAppointment(
                sessionTypeId, staffId, startDateTime, endDateTime, notes, userId, locationId,
                getSelectedLocation.asSuspending().siteId.toString(),
            )
        }
    }
}
