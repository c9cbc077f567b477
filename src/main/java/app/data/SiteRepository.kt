/*
 * Declares suspend lookups keyed by an Int site id. They return referral options, the required
 * subscriber profile fields and a liability waiver.
 */
package app.data

import com.weldaza.fma.core.domain.LiabilityWaiver
import com.weldaza.fma.core.domain.ReferralOption
import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity as SubscriberProfileRequiredFields

interface SiteRepository {
    suspend fun getSites(siteId: Int): List<ReferralOption>
    suspend fun getSiteConfig(siteId: Int): SubscriberProfileRequiredFields
    suspend fun getSiteInfo(siteId: Int): LiabilityWaiver
}
