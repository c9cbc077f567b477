/*
 * Serves gym location details, location lists and owner global settings from local caches or the
 * remote service, choosing the path by the DataSource each public method receives. CacheSource
 * reads only the cache, NetworkSource and CachingSource call the remote service, and a null source
 * reads the cache first and falls back to the network when the cache has no usable value. Network
 * fetches run through coalesce, keyed by a parameter, a result type and a tag, and write their
 * results back to the cache DAOs unless the caller asks to skip caching. Flow variants observe the
 * cache, while suspend variants read it once.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.LocationCacheService
import com.weldaza.fma.core.data.cache.WapGlobalSettingsDao
import com.weldaza.fma.core.data.cache.WapLocationInfoDao
import com.weldaza.fma.core.data.cache.toCacheResult
import com.weldaza.fma.core.data.cache.toCacheResultFlow
import com.weldaza.fma.core.data.cache.toCacheResultList
import com.weldaza.fma.core.data.cache.toCacheResultListFlow
import com.weldaza.fma.core.data.remote.service.WapRemoteService
import com.weldaza.fma.core.domain.CheckUserEntity
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.WapLocationInfoEntity
import com.weldaza.fma.core.domain.interactor.GetAppInternalVersion
import com.weldaza.fma.core.domain.interactor.GetAppVersionNumber
import com.weldaza.fma.core.functional.CoalescenceOwner
import app.mapping.toCheckUserDomain
import conversion.toWapLocationEntity
import credentials.CredentialsManager
import app.mapping2.toCart as toCachedWapLocationInfo
import app.mapping2.toDomain as toWapGlobalSettings
import mapping.toWapLocation
import app.mapping2.toDomain as toWapLocationInfo
import app.params.GymQuery
import app.data.DataSource
import app.data.DataSource.CacheSource
import app.data.DataSource.CachingSource
import app.data.DataSource.NetworkSource
import app.data.LocationRepository2
import sql.toSqlQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlin.coroutines.CoroutineContext

/**
 * Implements LocationRepository2 and delegates the CoalescenceOwner interface to the injected
 * coalescenceOwner; only coalescenceContext is forwarded explicitly, at the end of the class.
 */
internal class LocationRepositoryImpl(
    private val remoteWapService: WapRemoteService,
    private val cachedWapLocationService: LocationCacheService,
    private val cachedWapLocationInfoService: WapLocationInfoDao,
    private val cachedWapGlobalSettingsService: WapGlobalSettingsDao,
    private val credentialsManager: CredentialsManager,
    private val getAppInternalVersion: GetAppInternalVersion,
    private val getAppVersionNumber: GetAppVersionNumber,
    private val coalescenceOwner: CoalescenceOwner
) : LocationRepository2, CoalescenceOwner by coalescenceOwner {

    /**
     * Observes the cached info row for one gym and wraps each emission as a CacheResult, so
     * callers can tell Available values apart from other states.
     */
    private fun getLocationCacheFlow(gymId: Int) = cachedWapLocationInfoService.observeWapLocationInfo(gymId = gymId)
        .toCacheResultFlow()

    /**
     * One-shot counterpart of getLocationCacheFlow, used by getLocationSuspend.
     */
    private suspend fun getLocationCacheSuspend(gymId: Int) = cachedWapLocationInfoService.getWapLocationInfo(gymId = gymId)
        .toCacheResult()

    /**
     * The fetch is wrapped in coalesce, keyed by the gym id, the WapLocationInfoEntity result type
     * and this tag.
     */
    private suspend fun getLocationNetwork(
        gymId: Int, skipCache: Boolean = false
    ): WapLocationInfoEntity = coalesce(
        param = gymId,
        resultType = WapLocationInfoEntity::class.java,
        tag = "getLocationNetwork",
        timeoutOverrideMs = null
    ) { id ->
        val remoteModel = remoteWapService.getGymInfo(id)
        // The raw remote model is handed to the credentials manager before mapping, and this
        // happens even when skipCache is true, so skipCache only controls the DAO write below.
        credentialsManager.saveGymInfo(remoteModel)
        val dataModel = remoteModel.toWapLocationInfo(id)
        // With skipCache true the mapped value is still returned, but the location info DAO is
        // left unchanged.
        if (!skipCache) cachedWapLocationInfoService.storeWapInfo(dataModel)
        dataModel
    }

    /**
     * Only the sortOrder of the SQL query built from params is passed as the query, together with
     * params.limit.
     */
    private fun getLocationsListCacheFlow(params: GymQuery) =
        cachedWapLocationService.observeLocations(query = params.toSqlQuery().sortOrder, limit = params.limit)
            .toCacheResultListFlow()

    private suspend fun getLocationsListCacheSuspend(params: GymQuery) =
        cachedWapLocationService.getLocations(query = params.toSqlQuery().sortOrder, limit = params.limit)
            .toCacheResultList()

    /**
     * The suppression is needed because List::class.java is a raw class; the cast to
     * Class<List<WapLocationEntity>> leaves the element type unchecked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun getLocationListNetworkSuspend(
        params: GymQuery, skipCache: Boolean = false
    ): List<WapLocationEntity> = coalesce(
        param = params,
        resultType = List::class.java as Class<List<WapLocationEntity>>,
        tag = "getLocationListNetworkSuspend",
        timeoutOverrideMs = null
    ) {
        // The remote request uses only params.ownerId, so the list returned here is not cut down
        // by params.limit the way the cache reads are.
        val gyms = remoteWapService.getGyms(organizationId = params.ownerId)
        // Wrappers whose gym is null are dropped. For example, three wrappers with one null gym
        // give two entities, and those two are both stored and returned.
        val gymWrappedEntities = gyms.mapNotNull { gymWrapper ->
            gymWrapper.gym?.toWapLocationEntity()
        }
        if (!skipCache) cachedWapLocationService.insertLocations(locations = gymWrappedEntities)
        gymWrappedEntities
    }

    /**
     * Cold flow: every collection runs the network call again and emits exactly one list.
     */
    private fun getLocationListNetwork(
        params: GymQuery,
        skipCache: Boolean = false
    ) = flow { emit(getLocationListNetworkSuspend(params, skipCache)) }

    private fun getGlobalSettingsCacheFlow(ownerId: Int) =
        cachedWapGlobalSettingsService.getGlobalSettingsFlow(ownerId).toCacheResultFlow()


    /**
     * Global settings come from the checkUser endpoint, which needs the app's internal version and
     * version number.
     */
    private suspend fun getGlobalSettingsNetwork(
        ownerId: Int, skipCaching: Boolean = false
    ) : WapGlobalSettingsEntity = coalesce(
        param = ownerId,
        resultType = WapGlobalSettingsEntity::class.java,
        tag = "getGlobalSettingsNetwork",
        timeoutOverrideMs = null
    ) {
        val version = getAppInternalVersion.execute()
        val versionNumber = getAppVersionNumber.execute().toLong()

        val remoteModel = remoteWapService.checkUser(
            ownerId = ownerId,
            version = version,
            versionNumber = versionNumber
        )

        // The full check-user result is mapped, but only its settings are cached and returned
        // here; getOwnerDefaults returns the whole entity.
        val checkUserModel = remoteModel.toCheckUserDomain(ownerId = ownerId)

        val globalSettings = checkUserModel.settings

        if (!skipCaching) {
            cachedWapGlobalSettingsService.saveGlobalSettings(globalSettings)
        }

        globalSettings
    }

    /**
     * With CacheSource, any emission that is not Available, including a loading state, throws
     * inside the flow and ends collection with IllegalStateException.
     */
    override fun getLocation(gymId: Int, source: DataSource?): Flow<WapLocationInfoEntity> =
        when (source) {
            CacheSource -> getLocationCacheFlow(gymId).map { cacheResult ->
                when (cacheResult) {
                    is CacheResult.Available -> cacheResult.value.toCachedWapLocationInfo()
                    else -> throw IllegalStateException("Location info not available in cache")
                }
            }
            // NetworkSource uses the default skipCache of false, so the fetched info is also
            // written to the cache.
            NetworkSource -> flow { emit(getLocationNetwork(gymId)) }
            is CachingSource -> flow { emit(getLocationNetwork(gymId, source.skipCaching)) }
            // Each non-Available cache emission triggers a network fetch inside map, and the
            // fetched value is emitted in its place.
            null -> getLocationCacheFlow(gymId).map { cacheResult ->
                when (cacheResult) {
                    is CacheResult.Available -> cacheResult.value.toCachedWapLocationInfo()
                    else -> getLocationNetwork(gymId)
                }
            }
        }

    override suspend fun getLocationSuspend(
        gymId: Int,
        source: DataSource?
    ): WapLocationInfoEntity = when (source) {
        // Cache-only one-shot read; anything but Available throws.
        CacheSource -> when (val cacheResult = getLocationCacheSuspend(gymId)) {
            is CacheResult.Available -> cacheResult.value.toCachedWapLocationInfo()
            else -> throw IllegalStateException("Location info not available in cache")
        }
        NetworkSource -> getLocationNetwork(gymId)
        is CachingSource -> getLocationNetwork(gymId, source.skipCaching)
        // Falls back to the network, with caching, whenever the single cache read is not
        // Available.
        null -> when (val cacheResult = getLocationCacheSuspend(gymId)) {
            is CacheResult.Available -> cacheResult.value.toCachedWapLocationInfo()
            else -> getLocationNetwork(gymId)
        }
    }

    /**
     * Unlike getLocation, a cache-only read maps every non-Available state to an empty list
     * instead of throwing.
     */
    override fun getLocationList(
        params: GymQuery, source: DataSource?
    ): Flow<List<WapLocationEntity>> =
        when (source) {
            is CacheSource -> getLocationsListCacheFlow(params).map { cacheResult ->
                when (cacheResult) {
                    is CacheResult.Available -> cacheResult.value.map { it.toWapLocation() }
                    else -> emptyList()
                }
            }
            is NetworkSource -> getLocationListNetwork(params)
            is CachingSource -> getLocationListNetwork(params, source.skipCaching)
            // flatMapLatest cancels a network flow that is still running when the cache emits
            // again. A Loading emission produces emptyFlow, so nothing is emitted until the cache
            // reports another state.
            null -> getLocationsListCacheFlow(params).flatMapLatest { cacheResult ->
                when (cacheResult) {
                    is CacheResult.Available -> flowOf(cacheResult.value.map { it.toWapLocation() })
                    // The network result is inserted into the location cache, because the default
                    // skipCache is false.
                    CacheResult.Unavailable -> getLocationListNetwork(params)
                    // The cache emits again once it has finished loading
                    CacheResult.Loading -> emptyFlow()
                }
            }
        }

    override suspend fun getLocationListSuspend(
        params: GymQuery,
        source: DataSource?
    ): List<WapLocationEntity> =
        when (source) {
            // Cache-only path: Unavailable gives an empty list immediately, with no network call.
            CacheSource -> when (val cacheResult = getLocationsListCacheSuspend(params)) {
                is CacheResult.Available -> cacheResult.value.map { it.toWapLocation() }
                CacheResult.Unavailable -> emptyList()
                // After awaitLocations the cache is read exactly once more. If it is still not
                // Available, the result is an empty list.
                CacheResult.Loading -> {
                    cachedWapLocationService.awaitLocations()
                    getLocationsListCacheSuspend(params).let { it as? CacheResult.Available }?.value
                        ?.map { it.toWapLocation() }.orEmpty()
                }
            }
            // Cache-first path that falls back to the network for both Unavailable and Loading.
            null -> when (val cacheResult = getLocationsListCacheSuspend(params)) {
                is CacheResult.Available -> cacheResult.value.map { it.toWapLocation() }

                // Inline the remote call
                CacheResult.Unavailable -> getLocationListNetworkSuspend(params)
                // After waiting for the cache to load, the remote list is fetched and returned
                // rather than rereading the cache.
                CacheResult.Loading -> {
                    cachedWapLocationService.awaitLocations()

                    // Inline the remote call
                    getLocationListNetworkSuspend(params)
                }
            }
            is CachingSource -> getLocationListNetworkSuspend(params, source.skipCaching)
            NetworkSource -> getLocationListNetworkSuspend(params)
        }

    /**
     * Sends the same checkUser request as getGlobalSettingsNetwork but without coalesce. It always
     * saves the settings and returns the whole CheckUserEntity.
     */
    override suspend fun getOwnerDefaults(ownerId: Int): CheckUserEntity {
        val userVersion = getAppInternalVersion.execute()
        val analyticsVersion = getAppVersionNumber.execute().toLong()


        val apiResponse = remoteWapService.checkUser(
            ownerId = ownerId,
            version = userVersion,
            versionNumber = analyticsVersion
        )

        val domainResult = apiResponse.toCheckUserDomain(ownerId = ownerId)

        cachedWapGlobalSettingsService.saveGlobalSettings(domainResult.settings)

        return domainResult
    }

    override fun getGlobalSettings(ownerId: Int, source: DataSource?): Flow<WapGlobalSettingsEntity> =
        when (source) {
            is CacheSource -> getGlobalSettingsCacheFlow(ownerId).map { cacheResult ->
                when (cacheResult) {
                    is CacheResult.Available -> cacheResult.value.toWapGlobalSettings()
                    else -> throw IllegalStateException("Global Settings not found in cache")
                }
            }
            is NetworkSource -> flow { emit(getGlobalSettingsNetwork(ownerId)) }
            is CachingSource -> flow { emit(getGlobalSettingsNetwork(ownerId, source.skipCaching)) }
            // mapLatest cancels a pending network fetch started for an earlier emission as soon as
            // the cache emits a new value.
            null -> getGlobalSettingsCacheFlow(ownerId).mapLatest { cacheResult ->
                if (cacheResult is CacheResult.Available) {
                    cacheResult.value.toWapGlobalSettings()
                } else {
                    getGlobalSettingsNetwork(ownerId)
                }
            }
        }

    override suspend fun getGlobalSettingsSuspend(ownerId: Int, source: DataSource?): WapGlobalSettingsEntity =
        when (source) {
            // The nullable one-shot read is used directly; a null result throws
            // IllegalStateException.
            CacheSource -> cachedWapGlobalSettingsService.getGlobalSettings(ownerId)?.toWapGlobalSettings()
                ?: throw IllegalStateException("Global Settings not found in cache")
            is CachingSource -> getGlobalSettingsNetwork(ownerId, source.skipCaching)
            NetworkSource -> getGlobalSettingsNetwork(ownerId)
            // The nullable read is turned into a CacheResult so that Unavailable and Loading both
            // lead to a cached network fetch.
            null -> when (val cacheResult = cachedWapGlobalSettingsService.getGlobalSettings(ownerId).toCacheResult()) {
                is CacheResult.Available -> cacheResult.value.toWapGlobalSettings()
                CacheResult.Unavailable, CacheResult.Loading -> getGlobalSettingsNetwork(ownerId)
            }
        }

    /**
     * Forwards explicitly to the delegate, so coalesce calls in this class run in the context that
     * coalescenceOwner supplies.
     */
    override fun coalescenceContext(): CoroutineContext = coalescenceOwner.coalescenceContext()
}
