/*
 * from keeps the param's site and always orders rows by sort_order, with the flag true.
 */
package cachemapping

import params.ItemsParam

/** The cache read for a site's schedule tabs: the site, and the order the rows come back in. */
data class LastVisitState(val siteId: Long, val orderBy: List<Pair<String, Boolean>>) {
    companion object {
        fun from(param: ItemsParam) = LastVisitState(param.siteId, listOf("sort_order" to true))
    }
}
