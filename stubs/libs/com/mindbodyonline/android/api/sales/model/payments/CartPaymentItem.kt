// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.android.api.sales.model.payments

import java.math.BigDecimal

/** A payment on a point-of-sale cart and the amount it takes. */
class CartPaymentItem(val id: String, val paymentMethod: PaymentMethod, val consumption: Consumption) {
    class Consumption(var amount: BigDecimal?)
}
