package com.weldaza.fma.feature.book.domain.interactor

import cancelmapping.VisitCancellationMapper
import com.weldaza.fma.core.data.cache.exception.DataNotFoundException
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import params.VisitCancellationParams
import app.data.VisitRepository

class GetVisitCancellationState(
    private val visitsRepository: VisitRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId
) : SuspendUseCase<VisitCancellationParams, VisitCancellationState> {
    override suspend operator fun invoke(param: VisitCancellationParams?): VisitCancellationState {
        param ?: throw IllegalArgumentException()
        // No selected identity user means no visit can be cancelled, so this fails with
        // DataNotFoundException instead of calling the repository.
        val identityUserId = getSelectedIdentityUserId() ?: throw DataNotFoundException(
            "Cannot get cancellation state because no identity user id was found"
        )
        val siteId = getSelectedLocationSubscriberId()
        // The repository call is made before mapping; if the mapper returns null an
        // IllegalArgumentException is thrown even though the cancel call has already run.
        return visitsRepository.cancelVisit(identityUserId, siteId, param.visitId)
            .let(VisitCancellationMapper::map) ?: throw IllegalArgumentException()
    }
}
