package app.data

import com.weldaza.fma.core.domain.ConsumerIdentityState

/**
 * Retrieves the subscriber info for a given user/site.
 */
interface SubscriberInfoRepository {

    /**
     * @return[ConsumerIdentityState].
     */
    suspend fun getSubscriberInfo(siteId: String, source: DataSource? = null): ConsumerIdentityState?
}
