/*
 * Hands the multi-location selector's chosen locations to the location cache in one call, passing
 * the list as given.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.data.LocationCache
import com.weldaza.fma.core.domain.WapLocationEntity

/** Stores the locations chosen in the multi-location selector. */
class UpdateMultiLocationSelections(private val locationCache: LocationCache) {
    operator fun invoke(locations: List<WapLocationEntity>) = locationCache.setLocations(locations)
}
