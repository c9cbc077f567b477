/*
 * Supplies the subscriber identity state for a site, taken either from a cache object or from the
 * gateway service according to the requested DataSource. Network reads map the response to the
 * domain state and store it under the site id unless caching is skipped. A request with no source
 * checks the cache first.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.SubscriberInfoCache
import com.weldaza.fma.core.data.remote.service.SubscriberGatewayService
import com.weldaza.fma.core.domain.ConsumerIdentityState
import app.mapping2.toDomain
import app.data.DataSource
import app.data.SubscriberInfoRepository

internal class SubscriberInfoRepositoryImpl(
    private val subscriberGatewayService: SubscriberGatewayService,
    private val subscriberInfoCache: SubscriberInfoCache,
) : SubscriberInfoRepository {

    /**
     * A null result means nothing is cached for this site.
     */
    private fun getCachedSubscriberInfo(siteId: String): ConsumerIdentityState? {
        return subscriberInfoCache.getSubscriberInfo(siteId)
    }

    /**
     * Unlike the cache path, this never returns null: it always yields the mapped response. With
     * skipCache true, the cache keeps whatever it held before.
     */
    private suspend fun getSubscriberInfoFromNetwork(
        siteId: String,
        skipCache: Boolean,
    ): ConsumerIdentityState {
        val response = subscriberGatewayService.getSubscriberInfo(siteId)
        // Map the network response to the domain object
        val subscriberInfo = response.toDomain()
        // Save the subscriber info to the cache if caching is enabled
        if (!skipCache) {
            subscriberInfoCache.save(
                siteId = siteId,
                subscriberInfo = subscriberInfo,
            )
        }
        return subscriberInfo
    }

    override suspend fun getSubscriberInfo(
        siteId: String,
        source: DataSource?,
    ): ConsumerIdentityState? {
        // With CacheSource, a missing entry yields null without any network call; only the null
        // source falls back to the gateway.
        return when (source) {
            DataSource.CacheSource -> getCachedSubscriberInfo(siteId)
            DataSource.NetworkSource -> getSubscriberInfoFromNetwork(
                siteId = siteId,
                skipCache = false,
            )
            is DataSource.CachingSource -> getSubscriberInfoFromNetwork(
                siteId = siteId,
                skipCache = source.skipCaching,
            )
            // No source given: use the cache and fall back to the network when nothing is cached
            null -> getCachedSubscriberInfo(siteId) ?: getSubscriberInfoFromNetwork(
                siteId = siteId,
                skipCache = false,
            )
        }
    }
}
