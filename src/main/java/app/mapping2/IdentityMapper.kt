/*
 * Converts cached identity entities into profile UserIdentityInfo values, wrapping the raw user id
 * in IdentityUserId. The list form runs each element, in order, through the single-item
 * conversion.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.IdentityEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.ProfileUser

internal fun IdentityEntity.toIdentity(): ProfileUser.UserIdentityInfo {
    return ProfileUser.UserIdentityInfo(
        identityUserId = IdentityUserId(identityUserId),
        firstName = firstName,
        lastName = lastName,
        email = email
    )
}

internal fun List<IdentityEntity>.toIdentityList(): List<ProfileUser.UserIdentityInfo> {
    return map { item -> item.toIdentity() }
}
