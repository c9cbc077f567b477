package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** The tab service's answer: a site's schedule tabs in server order. */
@Serializable
data class SubscriberTabsResponse(val tabs: List<SubscriberTab>)
