/*
 * Returns whatever location list the location cache holds, read through its suspending call.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.data.LocationCache
import com.weldaza.fma.core.domain.WapLocationEntity

/** The locations chosen in the multi-location selector. */
class GetMultiLocationSelections(private val locationCache: LocationCache) {
    suspend operator fun invoke(): List<WapLocationEntity> = locationCache.getLocations()
}
