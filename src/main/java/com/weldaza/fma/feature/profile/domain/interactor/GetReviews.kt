/*
 * Wraps one review lookup in a FlowUseCase for the schedule screen.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.data.ReviewRepository
import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The selected family member's latest reviews at the selected gym's site (one page); none while either is unknown. */
class GetReviews(
    private val reviewRepository: ReviewRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedGymInfo: GetSelectedGymInfo,
) : FlowUseCase<Unit, List<ClassDetailsEntity>> {
    /**
     * Both selections are read anew each time the flow is collected, and exactly one list is
     * emitted; repository errors propagate to the collector.
     */
    override fun invoke(param: Unit): Flow<List<ClassDetailsEntity>> = flow {
        val userId = getSelectedIdentityUserId()
        val gym = getSelectedGymInfo.fetchSelectedGymInfo()
        emit(if (userId == null || gym == null) emptyList() else reviewRepository.getReviews(userId.value, gym.siteId, 0, PAGE_SIZE))
    }

    companion object {
        /**
         * Every call passes the same 0 and PAGE_SIZE, so each collection repeats the same request.
         */
        const val PAGE_SIZE = 15
    }
}
