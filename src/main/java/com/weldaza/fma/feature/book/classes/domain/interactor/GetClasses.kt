package com.weldaza.fma.feature.book.classes.domain.interactor

import X0.ClassesResult
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesParam
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import e1.ClassRepository

class GetClasses(
    private val classRepository: ClassRepository,
    private val getSelectedLocation: GetSelectedLocation,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : SuspendUseCase<GetClassesParam, ClassesResult> {
    /**
     * A null param throws IllegalArgumentException, while a selected location with site id 0
     * returns ClassesResult.Error without calling the repository.
     */
    override suspend fun invoke(param: GetClassesParam?): ClassesResult {
        return param?.let {
            val identityUserId = getSelectedIdentityUserId()?.id

            val location = getSelectedLocation.getSelectedLocation()
            // A location id of 0 is sent as null, so the query is not narrowed to one location.
            val locationId = if (location.locationId == 0L) null else location.locationId

            // The check runs after the identity and location lookups, so both are still called on
            // the error path.
            if (location.siteId == 0L) {
                return ClassesResult.Error("Invalid site id")
            }

            classRepository.getClasses(
                siteId = location.siteId.toString(),
                locationId = locationId,
                userId = identityUserId,
                programIds = it.programIds,
                startDateTime = it.startDate,
                endDateTime = it.endDate,
                includeRelatedPrograms = it.includeRelatedPrograms,
            )
        } ?: throw IllegalArgumentException("Missing param")
    }
}
