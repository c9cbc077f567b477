package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** A user as the profile screens know them. */
sealed class ProfileUser {
    /** The account identity behind the user's business profiles. */
    data class UserIdentityInfo(
        val identityUserId: IdentityUserId,
        val firstName: String?,
        val lastName: String?,
        val email: String?,
    ) : ProfileUser()
}
