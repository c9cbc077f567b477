/*
 * Loads classes for the selected site and location by combining the caller's program and date
 * filters with the selected identity user, then delegating to ClassRepository.fetchClasses. If the
 * site id is 0, it returns a Failure result without calling the repository.
 */
package com.weldaza.fma.feature.book.classes.domain.interactor

import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.feature.book.domain.ClassesResult
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesParam
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

class GetClasses(
    private val classRepository: ClassRepository,
    private val getSelectedLocation: GetSelectedLocation,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : SuspendUseCase<GetClassesParam, ClassesResult> {
    override suspend fun invoke(param: GetClassesParam): ClassesResult {
        return param?.let {
            // Null when no identity user is selected.
            val identityUserId = getSelectedIdentityUserId()?.value

            val location = getSelectedLocation.asSuspending()
            // A location id of 0 is passed as null rather than 0; for example, 0 becomes null and
            // 42 stays 42.
            val locationId = if (location.locationId == 0L) null else location.locationId

            // A site id of 0 returns Failure here, so fetchClasses is never called with it.
            if (location.siteId == 0L) {
                return ClassesResult.Failure("Invalid site id")
            }

            classRepository.fetchClasses(
                siteId = location.siteId.toString(),
                locationId = locationId,
                userId = identityUserId,
                programIds = it.programIds,
                startDate = it.startDate,
                endDate = it.endDate,
                includeRelatedPrograms = it.includeRelatedPrograms,
            )
        } ?: throw IllegalArgumentException("Missing param")
    }
}
