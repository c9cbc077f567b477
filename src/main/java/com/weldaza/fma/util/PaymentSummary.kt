/*
 * Records each payment method and the amount it takes toward amountDue, in the order added.
 */
package com.weldaza.fma.util

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import java.math.BigDecimal

/** What a cart's [amountDue] is paid with: each method and the amount it takes. */
class PaymentSummary(val amountDue: BigDecimal) {
    val payments = linkedMapOf<PaymentMethod, BigDecimal>()

    /**
     * Adding a method again replaces its amount rather than adding to it.
     */
    fun addPayment(method: PaymentMethod, amount: BigDecimal) {
        payments[method] = amount
    }
}
