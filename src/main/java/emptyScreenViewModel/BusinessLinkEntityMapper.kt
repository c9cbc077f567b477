/*
 * Turns a domain business link into its cache row and unwraps the id value types; for example,
 * identity "abc" at site 12 gets the cache id "abc:12".
 */
package emptyScreenViewModel

import com.weldaza.fma.core.data.cache.entities.UserBusinessLink
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

object BusinessLinkEntityMapper {
    /** The cache id joins identity and site, so each identity keeps one link per site. */
    fun toEntity(link: BusinessLink): UserBusinessLink = UserBusinessLink(
        cacheId = "${link.identityId.value}:${link.siteId.value}",
        id = link.identityId.value,
        clientId = link.clientId.value,
        siteId = link.siteId.value.toLong(),
    )
}
