/*
 * Passes a favorite-status request's record id and flag to the favorite location id repository,
 * returning that call's result.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import request.FavoriteStatusRequest

class UpdateLocationFavoriteStatus(private val favoriteLocationIdRepository: FavoriteLocationIdRepository) {
    suspend operator fun invoke(request: FavoriteStatusRequest) =
        favoriteLocationIdRepository.setFavorite(request.recordId, request.isFavorite)
}
