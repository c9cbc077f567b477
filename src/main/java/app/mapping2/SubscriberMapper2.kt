package app.mapping2

import com.weldaza.fma.core.data.cache.entities.UserSite
import com.weldaza.fma.core.domain.Program
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import profile.UserProfileId

/**
 * Convert [UserSite] to the domain [Program].
 */
fun UserSite.toDomain() = Program(
    siteId = SiteId.of(siteId),
    siteName = siteName,
    profileId = UserProfileId.create(profileId),
    clientId = SubscriberClientId.of(clientId),
    accessLevel = accessLevel,
)
