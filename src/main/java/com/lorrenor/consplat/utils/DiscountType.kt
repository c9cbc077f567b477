package com.lorrenor.consplat.utils

/** A discount's kind: [value] as the cart service names it; [key] is its property name on a point-of-sale discount. */
enum class DiscountType(val value: String) {
    PROMO_CODE("PromoCode");

    fun key(): String = value
}
