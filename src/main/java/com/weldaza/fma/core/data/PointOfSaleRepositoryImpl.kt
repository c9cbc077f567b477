/*
 * Serves a site's service categories from the cache DAO, the gateway service, or both, as chosen
 * by the DataSource passed to observeClasses. The cache path returns a flow that keeps following
 * the DAO. The network paths emit one list and complete. Gateway results are mapped to domain
 * objects with the request's site id and, for most sources, written back into the same DAO that
 * the cache path reads.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.CacheServiceCategoryDao
import com.weldaza.fma.core.data.cache.asResultFlow
import com.weldaza.fma.core.data.remote.service.PosGatewayService
import com.weldaza.fma.core.domain.BuyCategory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import mapping.CategoryEntityMapper
import app.mapping2.toDomain
import params.CategoryParams
import query.CategoryQueryMapper
import app.data.ClassRepository2
import app.data.DataSource

/**
 * Implementation of [ClassRepository2] that retrieves service categories from the local cache
 * and the PointOfSale Gateway API.
 */
class PointOfSaleRepositoryImpl(
    private val cacheServiceCategoryDao: CacheServiceCategoryDao,
    private val posGatewayService: PosGatewayService,
) : ClassRepository2 {

    private fun getCachedCategories(params: CategoryParams): Flow<List<BuyCategory>> {
        val query = CategoryQueryMapper.toQuery(params)
        val cacheSource = cacheServiceCategoryDao.observeCategories(query.siteId, query.categoryId)
            .asResultFlow()

        // Any result other than Available becomes an empty list rather than an error, and the
        // null-source path treats an empty list as a reason to go to the network.
        return cacheSource.map { dataResult ->
            when (dataResult) {
                is CacheResult.Available -> dataResult.value.map { CategoryEntityMapper.toDomain(it) }
                else -> emptyList()
            }
        }
    }

    /**
     * Sends the site id to the gateway as a string and maps the response using that id. The result
     * is stored unless skipCache is true; the NetworkSource path passes true so that it can delete
     * the old rows before inserting.
     */
    private suspend fun getCategoryListNetwork(
        params: CategoryParams,
        skipCache: Boolean = false
    ): List<BuyCategory> {
        val response = posGatewayService.getServiceCategories(params.siteId.toString())
        val categories = response.toDomain(params.siteId)

        if (!skipCache) cacheServiceCategoryDao.insertCategories(categories)
        return categories
    }

    private suspend fun clearCachedCategories(siteId: Long) {
        cacheServiceCategoryDao.deleteCategories(siteId)
    }

    override fun observeClasses(
        params: CategoryParams,
        source: DataSource?,
    ): Flow<List<BuyCategory>> {
        return when (source) {
            DataSource.CacheSource -> getCachedCategories(params)
            is DataSource.CachingSource -> flow {
                // Emits a single list and completes, and whether that list is stored follows the
                // source's skipCaching flag.
                emit(getCategoryListNetwork(params, skipCache = source.skipCaching))
            }
            DataSource.NetworkSource -> flow {
                // The site's cached categories are deleted and rewritten only after the network
                // call succeeds, so a failed call leaves the existing cache in place.
                val categories = getCategoryListNetwork(params, skipCache = true)
                clearCachedCategories(params.siteId)
                cacheServiceCategoryDao.insertCategories(categories)
                emit(categories)
            }
            // No source given: use the cache, falling back to the network when it is empty
            null -> flow {
                // first() takes only the cache contents at this moment, so this flow emits once
                // instead of following later cache changes.
                val cached = getCachedCategories(params).first()
                if (cached.isNotEmpty()) emit(cached)
                else emit(getCategoryListNetwork(params))
            }
        }
    }
}
