/*
 * Looks up the review IDs blocked for the currently selected gym, using that gym's site and
 * location IDs as the repository key.
 */
package com.weldaza.fma.core.domain.interactor

import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import app.data.ReviewRepository

class GetBlockedReviewIds(
    private val abuseReportRepository: ReviewRepository,
    private val getSelectedGymInfo: GetSelectedGymInfo,
) : SuspendUseCase<Unit, List<Long>> {

    override suspend fun invoke(param: Unit): List<Long> = loadBlockedReviewIds(param)

    private suspend fun loadBlockedReviewIds(param: Unit): List<Long> {
        // No selected gym yields an empty list without calling the repository.
        val info = getSelectedGymInfo.fetchSelectedGymInfo() ?: return emptyList()
        return abuseReportRepository.getReviewIds(info.siteId, info.locationId)
    }
}
