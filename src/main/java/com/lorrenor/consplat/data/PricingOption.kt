/*
 * Decodes a pricing option with every field optional. The checkout mapper uses its name as a
 * line's label and its price when the line has none.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class PricingOption(
    val id: String? = null,
    val productId: String? = null,
    val name: String? = null,
    val description: String? = null,
    val displayType: Int? = null,
    val price: Double? = null,
    val pricingOptionType: String? = null,
    val durationType: String? = null,
    val expires: String? = null,
    val creditsUsed: Int? = null,
    val remaining: Int? = null,
    val entitlement: String? = null,
)
