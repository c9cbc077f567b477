/*
 * Builds the cached user row from a connect profile, unwrapping its id types and copying the
 * names, phone, country, image URL and birth date unchanged.
 */
package emptyScreenViewModel

import com.weldaza.fma.core.data.cache.entities.UserEntity
import com.weldaza.fma.core.domain.ConnectUserProfile

object UserEntityMapper {
    /** There is no row for a missing profile, so null is refused. */
    fun toEntity(profile: ConnectUserProfile?): UserEntity {
        // A null profile throws IllegalArgumentException with this message, so callers must check
        // for null first or catch the exception.
        requireNotNull(profile) { "No user profile to store" }
        return UserEntity(
            id = profile.id.value,
            identityUserId = profile.identityUserId.value,
            username = profile.username,
            firstName = profile.firstName,
            lastName = profile.lastName,
            country = profile.country,
            mobilePhone = profile.mobilePhone,
            profileImageUrl = profile.profileImageUrl,
            birthDate = profile.birthDate,
        )
    }
}
