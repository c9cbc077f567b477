/*
 * Maps each given location to a display label for its distance from a reference point. The
 * reference is the device position when LocationUtils returns one, and otherwise the selected
 * location from GetSelectedLocation. A null list gives an empty success. The result is always
 * wrapped in Result.success, so exceptions from the lookups are thrown to the caller, not returned
 * as a failure.
 */
package com.weldaza.fma.feature.location.domain.interactor

import android.content.Context
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.location.util.LocationUtils
import com.google.android.gms.maps.model.LatLng

class GetDistanceToLocation(
    private val getSelectedLocation: GetSelectedLocation,
    private val context: Context
) : SuspendUseCase<List<WapLocationEntity>?, Result<Map<WapLocationEntity, String>>> {

    override suspend fun invoke(param: List<WapLocationEntity>?): Result<Map<WapLocationEntity, String>> {
        return param?.let {
            Result.success(calculateDistances(it))
        } ?: Result.success(emptyMap())
    }

    private suspend fun calculateDistances( 
        locations: List<WapLocationEntity>
    ): Map<WapLocationEntity, String> {
        // Runs before the device-position check, so its lookup happens even when the device
        // position is known or the list is empty. If the owner's location list is empty, last()
        // throws.
        val selectedLocation = getSelectedLocation.asSuspending()
        
        val distanceMap: MutableMap<WapLocationEntity, String> = mutableMapOf()
        // No device position and nothing to measure
        if (LocationUtils.getLatLng(context) == null) {
            if (locations.isEmpty()) {
                return emptyMap()
            }
        }
        
        // The device position is read again for every item, so a fix that appears mid-loop changes
        // the reference point for the items that follow.
        for (listItem in locations) {
            // Falls back to the selected location when the device position is unknown
            val latLng =
                LocationUtils.getLatLng(context) ?: LatLng(
                    selectedLocation.latitude,
                    selectedLocation.longitude
                )
            // Items that are equal under the entity's equals share one key, and the later label
            // replaces the earlier one.
            distanceMap[listItem] = LocationUtils.distanceBetween(
                latLng.latitude, latLng.longitude,
                listItem.latitude, listItem.longitude
            ).let(LocationUtils::distanceLabel)
        }
        return distanceMap
    }
}
