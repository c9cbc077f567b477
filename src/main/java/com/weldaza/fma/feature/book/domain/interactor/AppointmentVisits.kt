/*
 * Two interactors fetch and cancel an appointment visit for the family member currently selected.
 * Each reads the selected user id first. When none is selected, each returns a failure value
 * instead of throwing. Otherwise each passes the request's site id and visit id (as a string) to
 * the appointment repository and returns its result unchanged.
 */
package com.weldaza.fma.feature.book.domain.interactor

import appointmentrequests.AppointmentRequest
import appointmentrequests.CancelRequest
import com.weldaza.fma.core.domain.AppointmentResult
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId

/** Reads one of the selected family member's appointment visits. */
class GetAppointment(private val repository: AppointmentRepository, private val getUserId: GetSelectedIdentityUserId) {
    suspend operator fun invoke(request: AppointmentRequest): AppointmentResult {
        val userId = getUserId()?.value ?: return AppointmentResult.Failure("Not signed in")
        return repository.fetchAppointmentDetails(request.siteId, request.visitId.toString(), userId)
    }
}

/** Cancels one of the selected family member's appointment visits. */
class CancelAppointment(private val repository: AppointmentRepository, private val getUserId: GetSelectedIdentityUserId) {
    suspend operator fun invoke(request: CancelRequest): Result2<Unit> {
        // The failure wraps an IllegalStateException, so Result2 callers handle it like any other
        // error.
        val userId = getUserId()?.value ?: return Result2.Failure(IllegalStateException("Not signed in"))
        return repository.cancelAppointment(request.siteId, request.visitId.toString(), userId)
    }
}
