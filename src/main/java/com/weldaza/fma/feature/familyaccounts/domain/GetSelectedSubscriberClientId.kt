package com.weldaza.fma.feature.familyaccounts.domain

import app.data.DataSource
import app.data.FamilyAccountRepository
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo

/** The selected family member's client id at the selected gym's site; null when either is unknown. */
class GetSelectedSubscriberClientId(
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedGymInfo: GetSelectedGymInfo,
    private val familyAccountRepository: FamilyAccountRepository,
) {
    suspend operator fun invoke(): SubscriberClientId? {
        val userId = getSelectedIdentityUserId() ?: return null
        val gym = getSelectedGymInfo.fetchSelectedGymInfo() ?: return null
        return runCatching {
            familyAccountRepository.getFamilyAccount(userId, SiteId(gym.siteId), DataSource.CachedSource).clientId
        }.getOrNull()
    }
}
