package com.weldaza.fma.core.domain

import userprofile.UserProfileId

/** One site the signed-in user has a client record at. */
data class Program(
    val siteId: SiteId,
    val siteName: String?,
    val profileId: UserProfileId,
    val clientId: SubscriberClientId,
    val accessLevel: String?,
)
