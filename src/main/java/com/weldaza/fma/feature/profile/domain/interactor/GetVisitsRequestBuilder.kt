/*
 * Builds a UserVisitsRequest from a visit query plus the current user and gym selections.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import query.VisitQuery
import requests.UserVisitsRequest

/** The visits request of the selected family member at the selected gym's site; null while either is unknown. */
class GetVisitsRequestBuilder(
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedGymInfo: GetSelectedGymInfo,
) {
    /**
     * The checks run in order (query, user, gym) and stop at the first null, so the later lookups
     * are skipped. includeFinalized inverts isUnfinalized, so a query for unfinalized visits gets
     * includeFinalized false. startingPage and maxVisible pass through as page and pageSize.
     */
    suspend operator fun invoke(query: VisitQuery?): UserVisitsRequest? {
        query ?: return null
        val userId = getSelectedIdentityUserId() ?: return null
        val gym = getSelectedGymInfo.fetchSelectedGymInfo() ?: return null
        return UserVisitsRequest(
            userId = userId,
            siteId = SiteId(gym.siteId),
            upcoming = query.direction == VisitEntityDirection.UPCOMING,
            includeFinalized = !query.isUnfinalized,
            page = query.startingPage,
            pageSize = query.maxVisible,
        )
    }
}
