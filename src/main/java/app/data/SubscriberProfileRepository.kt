package app.data

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.presentation.LiabilityWaiverSignature

/**
 * The profile lookup may return null, and its source is required here rather than optional. Saving
 * takes the whole profile and no site or source. Waiver submission is keyed only by subscriber
 * client id, not by site.
 */
interface SubscriberProfileRepository {
    /**
     * Gets profile data from a given subscriber.
     *
     * @param identityUserId IdentityUserId to specify the subscriber.
     * @param siteId SiteId to specify the site.
     * @param source DataSource to request data.
     * @return SubscriberClientProfile to handle client profile to the caller.
     */
    suspend fun getSubscriberProfile(
        identityUserId: IdentityUserId,
        siteId: SiteId,
        source: DataSource?
    ): SubscriberClientProfile?

    /**
     * Saves profile data to a given subscriber.
     *
     * @param subscriberClientProfile to handle subscriber profile to the caller.
     */
    suspend fun saveSubscriberProfile(subscriberClientProfile: SubscriberClientProfile)

    /**
     * Submit Pending Waiver
     *
     * @param subscriberClientId SubscriberClientId to specify the subscriber.
     * @param pendingLiabilityWaiverSignature LiabilityWaiverSignature to specify the signature.
     */
    suspend fun submitLiabilityWaiver(
        subscriberClientId: SubscriberClientId,
        pendingLiabilityWaiverSignature: LiabilityWaiverSignature
    )
}
