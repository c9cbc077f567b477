/*
 * Turns the cached location list into a stream of LocationMode values, one for each list the cache
 * emits.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.data.LocationCache
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Multi-location mode: on while the business has more than one location. */
data class LocationMode(val enabled: Boolean)

class GetLocationMode(private val locationCache: LocationCache) {
    /**
     * No location or one gives disabled; two or more enable it.
     */
    operator fun invoke(): Flow<LocationMode> = locationCache.observeLocations().map { LocationMode(it.size > 1) }
}
