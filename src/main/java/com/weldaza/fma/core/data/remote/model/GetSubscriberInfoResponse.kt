package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** The subscriber gateway's answer on whether the user has a consumer identity at a site. */
@Serializable
data class GetSubscriberInfoResponse(val hasConsumerIdentity: Boolean? = null)
