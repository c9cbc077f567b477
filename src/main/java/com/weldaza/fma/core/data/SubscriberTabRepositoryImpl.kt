package com.weldaza.fma.core.data

import cachemapping.LastVisitState
import cachemapping.SubscriberTabEntityMapper
import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.SubscriberTabDao
import com.weldaza.fma.core.data.cache.asResultFlow
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.data.remote.service.SubscriberTabRemoteService
import com.weldaza.fma.core.domain.Tab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import app.mapping.toTabType
import params.ItemsParam
import app.data.DataSource
import app.data.ItemRepository

/**
 * Serves tab lists for a site from the DAO, the remote service or both, depending on the
 * DataSource passed to observeItems.
 */
class SubscriberTabRepositoryImpl(
    private val remoteService: SubscriberTabRemoteService,
    private val cacheService: SubscriberTabDao
) : ItemRepository {

    private fun getSubscriberTabsFromCache(param: ItemsParam): Flow<List<Tab>> {
        // The cache query uses the site and sort order from LastVisitState, while the network call
        // uses param.siteId directly.
        val state = LastVisitState.from(param)
        return cacheService.getTabs(siteId = state.siteId, orderBy = state.orderBy)
            .asResultFlow()
            .map {
                // Any result other than Available becomes an empty list, so a cache error looks
                // the same as a cache with no tabs.
                when (it) {
                    is CacheResult.Available -> it.value.map(SubscriberTabEntityMapper::toTab)
                    else -> emptyList()
                }
            }
    }

    private suspend fun getSubscriberTabsFromNetwork(
        param: ItemsParam,
        shouldCache: Boolean = true
    ): List<Tab> {
        val network = remoteService.fetchTabs(param.siteId, param.includeInactive).tabs
        if (shouldCache) {
            // The unsorted network list is what gets stored, so the order of later cache reads
            // depends on the cache query, not on SortOrderComparator.
            cacheService.replaceTabs(param.siteId, network)
        }

        // Sorts ascending by sortOrder, so tabs with sortOrder 1, 3, 2 are returned as 1, 2, 3.
        return network.sortedWith(SortOrderComparator())
            .map(SubscriberTab::toTabType)
    }

    override fun observeItems(param: ItemsParam, source: DataSource?): Flow<List<Tab>> {
        return when (source) {
            // Read from cache only
            is DataSource.CacheSource -> flow {
                getSubscriberTabsFromCache(param)
                    .collect { emit(it) }
            }

            // Delete cache, get network and then get from cache
            is DataSource.NetworkSource -> flow {
                // Clearing first means the cache read below can only show rows from this fetch,
                // but if the fetch throws, the site's cached tabs are already gone and nothing is
                // emitted.
                cacheService.deleteTabsForSite(param.siteId)
                // The returned list is discarded here, because callers get the cache's version
                // instead.
                getSubscriberTabsFromNetwork(param)
                getSubscriberTabsFromCache(param)
                    .collect { emit(it) }
            }

            // Make network request, caching the result unless skipped
            is DataSource.CachingSource -> flow {
                // With skipCaching true, the cache is left untouched and only the fetched list is
                // emitted.
                val shouldCache = !source.skipCaching
                val networkTabs = getSubscriberTabsFromNetwork(param, shouldCache)
                emit(networkTabs)
            }

            // Try cache, fall back to network and cache the result
            null -> flow {
                getSubscriberTabsFromCache(param)
                    .collect {
                        // Each empty cache emission triggers another network fetch, which also
                        // rewrites the cache.
                        if (it.isNotEmpty()) {
                            emit(it)
                        } else {
                            val networkResult = getSubscriberTabsFromNetwork(param)
                            emit(networkResult)
                        }
                    }
            }
        }
    }
}

private class SortOrderComparator : Comparator<SubscriberTab> {
    override fun compare(o1: SubscriberTab, o2: SubscriberTab): Int {
        // Compares only sortOrder, so tabs with equal values keep their network order.
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}
