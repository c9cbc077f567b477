/*
 * Decodes one cart line; quantity defaults to 1, which the mapper multiplies by the unit price.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** One cart line; [itemType] is a [com.lorrenor.consplat.data.enums.CartItem] value. */
@Serializable
data class Items(
    val cartItemId: String? = null,
    val itemType: String? = null,
    val pricingOptionId: String? = null,
    val serviceId: String? = null,
    val staffId: String? = null,
    val startDateTime: String? = null,
    val notes: String? = null,
    val quantity: Int = 1,
    val price: Double? = null,
) {
    val id: String? get() = cartItemId
    val type: String? get() = itemType
    /**
     * Prefers the pricing option over the service, so a line with both yields pricingOptionId.
     */
    val referenceId: String? get() = pricingOptionId ?: serviceId
}
