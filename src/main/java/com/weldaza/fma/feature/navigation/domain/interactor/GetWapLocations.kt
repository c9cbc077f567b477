/*
 * Loads the owner's locations, keyed by the owner id as an Int, either as a flow or in one
 * suspending call. The query forms sort and limit the list in memory, while fetchLocations passes
 * the request's source through and returns the list unchanged.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.data.LocationRepository2
import app.params.GymQuery
import com.weldaza.fma.core.domain.WapLocationEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import navrequest.NavigationRequest
import ownerid.GetOwnerId

/** The app owner's locations. */
class GetWapLocations(
    private val getOwnerId: GetOwnerId,
    private val locationRepository: LocationRepository2,
) {
    operator fun invoke(query: WapLocationQuery): Flow<List<WapLocationEntity>> =
        locationRepository.getLocationList(GymQuery(getOwnerId().toInt())).map { it.applyQuery(query) }

    suspend fun asSuspending(query: WapLocationQuery): List<WapLocationEntity> =
        locationRepository.getLocationListSuspend(GymQuery(getOwnerId().toInt())).applyQuery(query)

    suspend fun fetchLocations(request: NavigationRequest): List<WapLocationEntity> =
        locationRepository.getLocationListSuspend(GymQuery(getOwnerId().toInt()), request.source)

    private fun List<WapLocationEntity>.applyQuery(query: WapLocationQuery): List<WapLocationEntity> {
        // The fold starts from a comparator that ties everything, so the first sort is the primary
        // key and later ones only break ties. The sort is stable, so with no sorts the repository
        // order is kept.
        val comparator = query.sorts.fold(Comparator<WapLocationEntity> { _, _ -> 0 }) { acc, (field, ascending) ->
            if (ascending) acc.thenBy(field.key) else acc.thenByDescending(field.key)
        }
        // Keeps the first limit entries, or all of them when fewer exist; a negative limit throws.
        return sortedWith(comparator).take(query.limit)
    }
}
