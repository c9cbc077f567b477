/*
 * Provides gym info for a location id in two ways: a one-shot suspending fetch, and a Flow that
 * follows a stream of ids. Long ids are narrowed to Int before they reach the repository.
 */
package com.weldaza.fma.feature.location.domain.interactor

import app.data.DataSource
import app.data.LocationRepository2
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.WapLocationInfoEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

class GetGymInfo(private val repository: LocationRepository2) :
    FlowUseCase<Flow<Long>?, WapLocationInfoEntity> {

    suspend fun fetchGymInfo(param: Long, forceRefresh: Boolean = false): WapLocationInfoEntity? {
        // A null source leaves the choice to the repository. Only a forced refresh asks for the
        // network.
        val dataSource = if (forceRefresh) DataSource.NetworkSource else null
        return repository.getLocationSuspend(param.toInt(), dataSource)
    }

    /**
     * flatMapLatest cancels the previous id's info flow when a new id arrives. A null param throws
     * IllegalStateException when invoked, before any collection.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override operator fun invoke(param: Flow<Long>?): Flow<WapLocationInfoEntity> =
        param?.flatMapLatest { locationId ->
                repository.getLocation(gymId = locationId.toInt())
            } ?: error("param cannot be null")

}
