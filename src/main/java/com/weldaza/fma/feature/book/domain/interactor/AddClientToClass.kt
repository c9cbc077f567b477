/*
 * Resolves the current user id and the site of the selected location, then passes the request's
 * class id, waitlist choice and guest to the repository's bookClass.
 */
package com.weldaza.fma.feature.book.domain.interactor

import booking.AddClientToClassRequest
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/** Books the selected user into a class (or onto its waitlist) at the selected location's site. */
class AddClientToClass(
    private val classRepository: ClassRepository,
    private val getSelectedLocation: GetSelectedLocation,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) {
    suspend operator fun invoke(request: AddClientToClassRequest) {
        // Throws IllegalStateException when no user is selected, before any network call, so
        // callers must catch it.
        val userId = getSelectedIdentityUserId()?.value ?: error("No user selected")
        // The numeric site id becomes a string because the repository takes ids as strings.
        val siteId = getSelectedLocation.asSuspending().siteId.toString()
        classRepository.bookClass(siteId, userId, request.classId, request.isWaitlist, request.guest)
    }
}
