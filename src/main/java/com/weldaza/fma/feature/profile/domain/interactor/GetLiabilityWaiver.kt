package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import app.data.SiteRepository

class GetLiabilityWaiver(
    private val selectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val subscriberProfileConfigurationRepository: SiteRepository,
) : SuspendUseCase<Unit, LiabilityWaiver> {
    /**
     * Looks up the waiver for the currently selected location's site; a site without one fails the
     * call.
     */
    override suspend fun invoke(param: Unit): LiabilityWaiver {
        val siteId = selectedLocationSubscriberId().value.toInt()
        return subscriberProfileConfigurationRepository.getSiteInfo(siteId)
    }
}
