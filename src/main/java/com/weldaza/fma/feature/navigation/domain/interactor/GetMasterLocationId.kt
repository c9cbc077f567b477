/*
 * Calls the client service with a site and location id and returns only the master location id
 * from its reply.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.data.remote.service.ClientRemoteService
import masterlocation.MasterLocationRequest

/** The master location id of a site's location; zero or less when it has none. */
class GetMasterLocationId(private val service: ClientRemoteService) {
    /**
     * Service exceptions are not caught here and reach the caller.
     */
    suspend operator fun invoke(request: MasterLocationRequest): Int =
        service.getMasterLocation(request.siteId, request.locationId).masterLocationId
}
