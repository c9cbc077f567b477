package com.weldaza.fma.core.domain

/** A site's liability waiver: the text a client signs. */
data class LiabilityWaiver(val waiverId: String, val title: String, val text: String)
