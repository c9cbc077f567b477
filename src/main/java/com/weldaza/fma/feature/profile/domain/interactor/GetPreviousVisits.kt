/*
 * Turns a visit query into a page of visits through GetVisitsRequestBuilder and VisitRepository.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.data.VisitRepository
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.Page
import com.weldaza.fma.core.domain.VisitEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import query.VisitQuery

/** A page of the selected family member's past visits; an empty page while no user or gym is selected. */
class GetPreviousVisits(
    private val getVisitsRequestBuilder: GetVisitsRequestBuilder,
    private val visitRepository: VisitRepository,
) : FlowUseCase<VisitQuery, Page<VisitEntity>> {
    override fun invoke(param: VisitQuery): Flow<Page<VisitEntity>> = flow {
        val request = getVisitsRequestBuilder(param)
        // Whether past or upcoming visits are asked for is decided by the query's direction inside
        // the builder. A null request yields one empty page at the query's starting page, and no
        // call is made.
        if (request == null) emit(Page(emptyList(), param.startingPage, 0)) else emitAll(visitRepository.getUserVisits(request))
    }
}
