/*
 * Builds a CacheResult from a FindPassesParam, reducing the subscriber to its id and the sites to
 * an IntArray of their ids.
 */
package app.mapping

import isFitmetrixLoading.FindPassesParam
import shouldShowActions.CacheResult

fun FindPassesParam.toCacheResult(): CacheResult {
    return CacheResult(
        subscriberId = this.subscriber.id,
        includeDisabled = this.includeDisabled,
        siteIds = this.siteIds.map { it.id }.toIntArray(),
        limit = this.limit,
    )
}
