/*
 * Supplies home modules for a gym and an optional user. Each call picks a DataSource that decides
 * whether modules come from the local cache, the remote service, or the cache with the network as
 * a fallback. Network loads map each raw module, drop the ones that cannot be used and, unless
 * told not to, save the result to the cache. A missing user is turned into the same key on both
 * cache reads and saves, so they match.
 */
package com.weldaza.fma.core.data

import androidx.compose.runtime.internal.StabilityInferred
import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.HomeModuleCache
import com.weldaza.fma.core.data.remote.service.RemoteHomeModuleService
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import logging.AppLogger
import app.mapping2.HomeModuleMapper
import app.data.DataSource
import app.data.VisitRepository2

@StabilityInferred(parameters = 0)
class HomeModuleRepositoryImpl(
  private val localHomeModuleCache: HomeModuleCache,
  private val remoteHomeModuleService: RemoteHomeModuleService,
): VisitRepository2 {

  private fun observeCache(gymId: Long, userId: IdentityUserId?): Flow<CacheResult<List<HomeModule2>>> {
    return localHomeModuleCache.observe(gymId = gymId, userId = userId?.asString().orEmpty())
  }

  private suspend fun loadModulesNetwork(gymId: Long, userId: IdentityUserId?, includeGuestVisits: Boolean, skipUpdatingCache: Boolean): List<HomeModule2>{
    val response = remoteHomeModuleService.loadHomeModules(gymId, userId?.asString(), includeGuestVisits)
    // A module that throws while mapping is logged and skipped, so one bad entry does not fail the
    // whole load. A null module list gives an empty result.
    val processedModules = response.homeModules?.mapNotNull { homeModule ->
      try {
        homeModule.module?.let { HomeModuleMapper.map(it) }
      } catch (e: Exception) {
        AppLogger.instance.error(throwable=e, message = "Failed to map the Home Module")
        null
      }
    } ?: emptyList()
    // Only CachingSource can pass true here, which returns fresh data without overwriting the
    // cache.
    if(skipUpdatingCache.not()) {
      localHomeModuleCache.save(gymId, userId?.asString().orEmpty(), processedModules)
    }
    return processedModules
  }

  override fun clear() {
    localHomeModuleCache.clear()
  }

  override fun fetchHomeModules(gymId: Long, userId: IdentityUserId?, includeGuestVisits: Boolean, source: DataSource?): Flow<List<HomeModule2>> {
    return when(source) {
      is DataSource.CacheSource -> {
        observeCache(gymId, userId).map { result ->
          when(result) {
            is CacheResult.Available -> result.value
            // Unavailable and Loading both become an empty list, so a collector cannot tell them
            // apart from a cache that holds no modules.
            CacheResult.Unavailable,
            CacheResult.Loading -> emptyList()
          }
        }
      }
      is DataSource.NetworkSource -> {
        // This flow is cold: each collection makes a new request and emits exactly once.
        flow {
          emit(loadModulesNetwork(gymId, userId, includeGuestVisits, skipUpdatingCache = false))
        }
      }
      is DataSource.CachingSource -> {
        flow {
          emit(loadModulesNetwork(gymId, userId, includeGuestVisits, skipUpdatingCache = source.skipCaching))
        }
      }
      // mapLatest cancels a network load still in progress when the cache emits a newer result.
      null -> {
        // Use cached modules when present, otherwise load them from the network
        observeCache(gymId, userId).mapLatest { result ->
          return@mapLatest when(result) {
            is CacheResult.Available -> result.value
            CacheResult.Unavailable,
            CacheResult.Loading -> loadModulesNetwork(gymId, userId, includeGuestVisits, skipUpdatingCache = false)
          }
        }
      }
    }
  }

}
