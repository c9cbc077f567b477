package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SubscriberClientProfile as ClientProfileInfo

/** The member's client record on the selected site: its id and the profile details. */
data class SubscriberClientProfile(
    val clientId: SubscriberClientId,
    val info: ClientProfileInfo,
)
