package app.data

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientCheckInId
import com.weldaza.fma.core.domain.SubscriberClientId

/**
 * Retrieves the subscriber client check-in ids from local or remote data Sources.
 */
interface CheckInRepository {

    /**
     * Retrieves the subscriber client check-in id for the provided site and client identifiers.
     *
     * @param clientId The same ClientId used to log in a client and get an AccessToken.
     * @param siteId ID of site to get client check-in id from.
     * @param source The path where the request should go.
     */
    suspend fun getSubscriberClientCheckInId(
        clientId: SubscriberClientId,
        siteId: SiteId,
        source: DataSource? = null
    ): SubscriberClientCheckInId
}
