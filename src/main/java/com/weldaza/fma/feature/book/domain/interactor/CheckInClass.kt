/*
 * Checks the selected user in to a visit by calling the class service directly, with the site id
 * as a string, the user id and the visit id.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.feature.book.data.remote.ClassService
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId

/** Checks the selected user in to a booked visit. */
class CheckInClass(
    private val classService: ClassService,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) {
    suspend operator fun invoke(siteId: Int, visitId: Long) {
        // Throws when no user is selected, so no request goes out.
        val userId = getSelectedIdentityUserId()?.value ?: error("No user selected")
        classService.checkIn(siteId.toString(), userId, visitId)
    }
}
