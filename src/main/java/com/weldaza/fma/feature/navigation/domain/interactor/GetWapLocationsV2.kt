/*
 * Reads the favourite ids once, then asks GetWapLocations for the first request.limit locations
 * sorted by name ascending. Each result is copied with isFavorite set by whether its id is among
 * those favourites.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.WapLocationSortOrderEntity
import request.LocationsRequest

/** A page of the owner's locations by name, with the user's favourites marked. */
class GetWapLocationsV2(
    private val getWapLocations: GetWapLocations,
    private val favoriteLocationIdRepository: FavoriteLocationIdRepository,
) {
    suspend operator fun invoke(request: LocationsRequest): List<WapLocationEntity> {
        val favorites = favoriteLocationIdRepository.getFavoriteLocationIds()
        return getWapLocations.asSuspending(WapLocationQuery(request.limit, listOf(WapLocationSortOrderEntity.NAME to true)))
            .map { it.copy(isFavorite = it.id in favorites) }
    }
}
