package com.weldaza.fma.feature.familyaccounts.domain

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/** Links an identity to its client record at one site. */
data class BusinessLink(
    val identityId: IdentityUserId,
    val clientId: SubscriberClientId,
    val siteId: SiteId,
)
