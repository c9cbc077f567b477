/*
 * Builds the location list for a quick picker. Every location is fetched in name, state and
 * country order, each is marked as a favorite when its record id is in the favorites repository,
 * and favorites are moved ahead of the rest. The remaining order depends on the calendarEnabled
 * flag, and the list is capped at 30 entries. invoke recomputes all of this on each upstream
 * emission and leaves the selected location out of the list, while asSuspending runs once and
 * keeps the selected location at the head of the list.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import android.content.Context
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.WapLocationSortOrderEntity
import com.weldaza.fma.feature.authentication.domain.interactor.FeatureFlagKey
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.util.LocationUtils
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import com.weldaza.fma.feature.navigation.domain.interactor.WapLocationQuery
import com.weldaza.fma.feature.navigation.domain.interactor.FavoriteLocationIdRepository
import com.weldaza.fma.feature.navigation.domain.interactor.QuickPickerResult

/**
 * The context is used only to read the device position for distance ordering.
 */
class GetQuickPickerLocations(
    private val getSelectedLocation: GetSelectedLocation,
    private val getWapLocations: GetWapLocations,
    private val favoriteLocationIdRepository: FavoriteLocationIdRepository,
    private val context: Context,
) : FlowUseCase<Unit, QuickPickerResult> {

    /**
     * The selected location and the favorite ids are read again on every emission of the location
     * flow, so a change to favorites alone is only picked up when that flow emits again.
     */
    override fun invoke(param: Unit): Flow<QuickPickerResult> =
        getWapLocations(
            WapLocationQuery(
                limit = Int.MAX_VALUE,
                sorts = listOf(
                    WapLocationSortOrderEntity.NAME to true,
                    WapLocationSortOrderEntity.STATE to true,
                    WapLocationSortOrderEntity.COUNTRY to true,
                ),
            )
        ).map { locations ->
            val selected = getSelectedLocation.getSelectedLocation()
            val fav = favoriteLocationIdRepository.getFavoriteLocationIds()
            // The selected location is returned separately, so it is left out of the list.
            val others = locations.filter { it.recordId != selected.recordId }
            // Booleans order false before true, so sorting descending puts favorites first.
            // Kotlin's sortedWith is stable, so locations with equal keys keep the order the query
            // returned.
            val favoriteFirst = compareByDescending<WapLocationEntity> { it.isFavorite }
            val enriched: List<WapLocationEntity> = if (FeatureFlagKey.calendarEnabled.isEnabled()) {
                // Distances are measured from the device location, or from the selected location
                // when the device location is unavailable.
                val origin = LocationUtils.getDeviceLatLng(context) ?: LatLng(selected.latitude, selected.longitude)
                others
                    .map {
                        it.copy(
                            isFavorite = fav.contains(it.recordId),
                            distance = LocationUtils.distanceBetween(origin.latitude, origin.longitude, it.latitude, it.longitude),
                        )
                    }
                    .sortedWith(favoriteFirst.thenBy { it.distance })
            } else {
                // Without the flag, the second key puts locations in the selected location's state
                // first. For example, with the selected location in state X, a non-favorite in X
                // sorts ahead of a non-favorite in Y.
                others
                    .map { it.copy(isFavorite = fav.contains(it.recordId)) }
                    .sortedWith(favoriteFirst.thenBy { it.state != selected.state })
            }
            QuickPickerResult(
                selected = selected.copy(isFavorite = fav.contains(selected.recordId)),
                locations = enriched.take(30),
            )
        }

    /**
     * This one-shot variant differs from invoke. The selected location stays in the list, and both
     * branches break ties by distance.
     */
    suspend fun asSuspending(): QuickPickerResult {
        val locations = getWapLocations.asSuspending(
            WapLocationQuery(
                limit = Int.MAX_VALUE,
                sorts = listOf(
                    WapLocationSortOrderEntity.NAME to true,
                    WapLocationSortOrderEntity.STATE to true,
                    WapLocationSortOrderEntity.COUNTRY to true,
                ),
            )
        )
        val selected = getSelectedLocation.getSelectedLocation()
        val fav = favoriteLocationIdRepository.getFavoriteLocationIds()
        // Selected location first, then favorites, then the nearest locations.
        val enriched = if (FeatureFlagKey.calendarEnabled.isEnabled()) {
            // If the device location is unknown, the selected location is used for distances.
            val current = LocationUtils.getDeviceLatLng(context) ?: LatLng(selected.latitude, selected.longitude)
            locations
                .map {
                    it.copy(
                        isFavorite = fav.contains(it.recordId),
                        distance = LocationUtils.distanceBetween(
                            startLatitude = current.latitude,
                            startLongitude = current.longitude,
                            endLatitude = it.latitude,
                            endLongitude = it.longitude,
                        ),
                    )
                }
                .sortedWith(
                    compareByDescending<WapLocationEntity> { it.recordId == selected.recordId }
                        .thenByDescending { it.isFavorite }
                        .thenBy { LocationUtils.distanceFrom(it.latitude to it.longitude, current.latitude, current.longitude) }
                )
        } else {
            locations
                .map { it.copy(isFavorite = fav.contains(it.recordId)) }
                .sortedWith(
                    compareByDescending<WapLocationEntity> { it.recordId == selected.recordId }
                        .thenByDescending { it.isFavorite }
                        .thenBy { LocationUtils.distanceFrom(it.latitude to it.longitude, selected.latitude, selected.longitude) }
                )
        }
        // The selected location is returned as read, without applying the favorite ids to its
        // isFavorite flag.
        return QuickPickerResult(
            selected = selected,
            locations = enriched.take(30),
        )
    }

    companion object
}
