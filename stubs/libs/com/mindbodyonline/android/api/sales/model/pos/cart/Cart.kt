// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.android.api.sales.model.pos.cart

import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import java.math.BigDecimal

/** A point-of-sale cart: its lines, packages, discount, payments, service fees and totals. */
class Cart(
    val id: String,
    val items: List<CartItem> = emptyList(),
    val packages: List<CartPackage> = emptyList(),
    val discountItems: List<CartDiscountItem> = emptyList(),
    val payments: Array<CartPaymentItem> = emptyArray(),
    val serviceFees: List<ServiceFee>? = null,
    val totals: Totals = Totals(),
) {
    class CartItem(val id: String, val item: Item?, val pricing: Pricing?)
    class Item(val name: String?, val sessionCount: Int?)
    class Pricing(val netPrice: BigDecimal?, val discounts: List<ItemDiscount>?)
    class ItemDiscount(val cartDiscountItemId: String?, val amount: BigDecimal)
    class CartPackage(val catalogPackage: CatalogPackage?)

    /** A discount on the cart; a promo code's text is under the PromoCode property. */
    class CartDiscountItem(val id: String?, val catalogDiscountItem: CatalogDiscountItem?)
    class CatalogDiscountItem(val properties: Map<String, String>?)
    class ServiceFee(val description: String?, val extendedDescription: String?, val amount: BigDecimal?, val taxes: BigDecimal?)
    class Totals(val sub: BigDecimal? = null, val discount: BigDecimal? = null, val tax: BigDecimal? = null, val total: BigDecimal? = null)

    /** What the gift cards on the cart pay. */
    val totalAppliedGiftCardBalance: BigDecimal
        get() = payments.filter { it.paymentMethod.isGiftCard }.fold(BigDecimal.ZERO) { sum, it -> sum + (it.consumption.amount ?: BigDecimal.ZERO) }
}
