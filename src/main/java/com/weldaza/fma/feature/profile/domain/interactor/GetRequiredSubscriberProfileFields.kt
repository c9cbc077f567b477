/*
 * Looks up the selected location's site configuration through SiteRepository.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.data.SiteRepository
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId

/** The profile fields that the selected location's site requires. */
class GetRequiredSubscriberProfileFields(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val siteRepository: SiteRepository,
) {
    /**
     * The subscriber id's value must be a decimal integer string, since toInt throws
     * NumberFormatException otherwise; each call is a fresh network request.
     */
    suspend operator fun invoke(): SubscriberProfileRequiredFieldsEntity =
        siteRepository.getSiteConfig(getSelectedLocationSubscriberId().value.toInt())
}
