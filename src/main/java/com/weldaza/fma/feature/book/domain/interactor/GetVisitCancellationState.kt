/*
 * Turns one of the user's visits into a cancellation state. It resolves the selected identity user
 * and location, fetches one page of that user's visits, picks the visit whose siteVisitId equals
 * the requested id, and maps it.
 */
package com.weldaza.fma.feature.book.domain.interactor

import cancelmapping.VisitCancellationMapper
import com.weldaza.fma.core.data.cache.exception.DataNotFoundException
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import params.VisitCancellationParams
import app.data.VisitRepository
import kotlinx.coroutines.flow.first
import requests.UserVisitsRequest

class GetVisitCancellationState(
    private val visitsRepository: VisitRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId
) : SuspendUseCase<VisitCancellationParams, VisitCancellationState> {
    override suspend operator fun invoke(param: VisitCancellationParams): VisitCancellationState {
        // Fails before any repository call when no identity user is selected.
        val identityUserId = getSelectedIdentityUserId() ?: throw DataNotFoundException(
            "Cannot get cancellation state because no identity user id was found"
        )
        // Only the first emission of the visits flow is used. The matching item, or null if none
        // on that page matches, is passed to the mapper, and a null mapper result becomes an
        // IllegalArgumentException.
        val siteId = getSelectedLocationSubscriberId()
        // Reads the visit among the client's upcoming ones; the visit is cancelled only once the
        // user confirms, so no cancel call is made here.
        return visitsRepository.getUserVisits(UserVisitsRequest(identityUserId, siteId, true, false, 1, 100)).first()
            .items.firstOrNull { it.siteVisitId == param.visitId }
            .let(VisitCancellationMapper::map) ?: throw IllegalArgumentException()
    }
}
