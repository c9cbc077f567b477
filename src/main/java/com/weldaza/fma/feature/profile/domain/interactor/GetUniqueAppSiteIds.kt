/*
 * Collects the distinct site ids of all locations returned for a default navigation request,
 * wrapping each one in SiteId.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import navrequest.NavigationRequest as WapLocationsRequest

class GetUniqueAppSiteIds(
    private val getWapLocations: GetWapLocations
) : SuspendUseCase<Unit?, Set<SiteId>> {
    override suspend fun invoke(param: Unit?): Set<SiteId> {
        val locations = getWapLocations.fetchLocations(WapLocationsRequest())
        // toSet() removes duplicates, so several locations that share one site id give a single
        // entry; the param is never read.
        return locations.map { SiteId(it.siteId) }.toSet()
    }

    /** Lets callers ask as `getUserSiteIds()`. */
    suspend operator fun invoke(): Set<SiteId> = invoke(null)
}
