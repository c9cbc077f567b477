package com.weldaza.fma.core.domain

import user.UserId

/** A site a user has a client record at. */
data class Site(
    val id: Long,
    val userId: UserId,
    val siteId: SiteId,
    val siteName: String?,
    val siteClientId: SubscriberClientId,
)
