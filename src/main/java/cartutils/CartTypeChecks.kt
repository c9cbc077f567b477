package cartutils

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart

/** Questions about a point-of-sale cart. */
object CartTypeChecks {
    /** The card or alternate payment paying for [cart], if any. */
    fun selectedPaymentMethod(cart: Cart): PaymentMethod? =
        cart.payments.mapNotNull { it.paymentMethod }.firstOrNull { it.isCreditCard || it.isAlternatePayment }
}
