/*
 * Builds a domain Site from a UserSite, wrapping the raw user, site and client ids in their typed
 * id classes.
 */
package app.mapping2

import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.Site
import com.mindbodyonline.domain.UserSite
import user.UserId

internal fun UserSite.toSite(): Site {
    return Site(
        id = id,
        userId = UserId(userId),
        siteId = SiteId(siteId),
        siteName = siteName,
        siteClientId = SubscriberClientId(siteClientId)
    )
}
