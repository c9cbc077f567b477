/*
 * Adapts ProfileSiteService responses to the SiteRepository domain types, with one request per
 * call and nothing kept between calls.
 */
package com.weldaza.fma.feature.profile.data

import app.data.SiteRepository
import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity

/** A site's profile configuration, read from the backend on each call. */
class SiteRepositoryImpl(private val service: ProfileSiteService) : SiteRepository {
    override suspend fun getSites(siteId: Int): List<ReferralOption> =
        service.getReferralTypes(siteId).map { ReferralOption(it.id, it.name) }

    /**
     * Only requiredFields of the settings response is used. Its flags are passed by position, so
     * their order must match the entity constructor's parameters; swapping two would silently swap
     * which fields are required.
     */
    override suspend fun getSiteConfig(siteId: Int): SubscriberProfileRequiredFieldsEntity =
        service.getProfileSettings(siteId).requiredFields.run {
            SubscriberProfileRequiredFieldsEntity(
                address, state, city, postalCode, homePhone, firstName, middleName, lastName, birthDate,
                mobilePhone, workPhone, emergencyContact, gender, referredBy,
            )
        }

    override suspend fun getSiteInfo(siteId: Int): LiabilityWaiver =
        service.getLiabilityWaiver(siteId).let { LiabilityWaiver(it.waiverId, it.title, it.text) }
}
