/*
 * Chooses all sites, no site, or one site identified by its id.
 */
package com.weldaza.fma.core.domain

sealed class SiteSelection {
    object AllSites: SiteSelection()
    object NoSite: SiteSelection()

    data class SingleSite(val siteId: Long): SiteSelection()

}
