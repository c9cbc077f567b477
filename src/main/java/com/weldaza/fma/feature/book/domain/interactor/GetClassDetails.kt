/*
 * Adapts the legacy class repository to the FlowUseCase shape. Invoking it passes the request's
 * class id and location id through and returns the repository's flow for that class as is.
 */
package com.weldaza.fma.feature.book.domain.interactor

import classdetails.ClassDetailRequest
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import kotlinx.coroutines.flow.Flow
import legacy.ClassRepositoryLegacy

/** One class as the selected user sees it. */
class GetClassDetails(private val classRepositoryLegacy: ClassRepositoryLegacy) : FlowUseCase<ClassDetailRequest, ClassEntity> {
    override fun invoke(param: ClassDetailRequest): Flow<ClassEntity> =
        classRepositoryLegacy.fetchClassDetails(param.classId, param.locationId)
}
