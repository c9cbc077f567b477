// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.android.api.sales.model.pos.cart

import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import java.math.BigDecimal

/** A point-of-sale cart: its payments, service fees and totals. */
class Cart(
    val id: String,
    val payments: Array<CartPaymentItem> = emptyArray(),
    val serviceFees: List<ServiceFee>? = null,
    val totals: Totals? = null,
) {
    class ServiceFee(val name: String, val amount: BigDecimal)
    class Totals(val subTotal: BigDecimal?, val tax: BigDecimal?, val discount: BigDecimal?, val total: BigDecimal?)
}
