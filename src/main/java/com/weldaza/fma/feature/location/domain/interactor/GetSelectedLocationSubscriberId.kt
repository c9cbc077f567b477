/*
 * Reads the selected location once, suspending until it is available, and wraps the location's
 * site id as a SiteId.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.SiteId

/** The site (business) of the selected location. */
class GetSelectedLocationSubscriberId(private val getSelectedLocation: GetSelectedLocation) {
    suspend operator fun invoke(): SiteId = SiteId(getSelectedLocation.asSuspending().siteId)
}
