/*
 * Maps a program to its user-site row: the site id becomes both the Long row id and the Int site
 * column, and the client id becomes an Int.
 */
package emptyScreenViewModel

import com.weldaza.fma.core.data.cache.entities.UserSite
import com.weldaza.fma.core.domain.Program

object UserSiteEntityMapper {
    /** One row per site: the row id is the site id. */
    fun toUserSiteEntity(program: Program): UserSite = UserSite(
        id = program.siteId.value.toLong(),
        connectUserId = program.profileId.value,
        siteId = program.siteId.value.toInt(),
        siteName = program.siteName,
        siteClientId = program.clientId.value.toInt(),
    )
}
