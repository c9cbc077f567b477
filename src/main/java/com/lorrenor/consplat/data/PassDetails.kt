package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** A pass the client holds that can pay for a cart line. */
@Serializable
data class PassDetails(
    val id: String? = null,
    val name: String? = null,
    val dateTime: String? = null,
    val expirationDate: String? = null,
    val creditsUsed: Int? = null,
    val creditsRemaining: Int? = null,
    val total: Double? = null,
    val cartItemMetadataId: String? = null,
    val pricingOptionKey: String? = null,
)
