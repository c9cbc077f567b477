package app.mapping2

import com.weldaza.fma.core.data.cache.entities.UserSite
import com.weldaza.fma.core.domain.Program
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import userprofile.UserProfileId

/**
 * Convert [UserSite] to the domain [Program].
 */
fun UserSite.toDomain() = Program(
    siteId = SiteId.of(siteId),
    siteName = siteName,
    profileId = UserProfileId.create(connectUserId.orEmpty()),
    clientId = SubscriberClientId.of(siteClientId),
    accessLevel = null, // user_site keeps no access level
)
