package app.mapping2

import com.weldaza.fma.core.data.cache.entities.UserBusinessLink
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/**
 * Entity -> domain mapper for user business links.
 */
fun UserBusinessLink.toFamilyAccount(): BusinessLink = BusinessLink(
    identityId = IdentityUserId.of(id.orEmpty()),
    clientId = SubscriberClientId.from(clientId.orEmpty()),
    siteId = SiteId.from(siteId),
)
