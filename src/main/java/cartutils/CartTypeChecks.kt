package cartutils

import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.util.POSCache

/** Questions about a point-of-sale cart. */
object CartTypeChecks {
    /** The card or alternate payment paying for [cart], if any. */
    fun selectedPaymentMethod(cart: Cart): PaymentMethod? =
        cart.payments.map { it.paymentMethod }.firstOrNull { it.isCreditCard || it.isAlternatePayment }

    /** The method of [posCache] with [type] (e.g. an alternate payment's type), or a new one of that type. */
    fun paymentMethodFor(type: String, posCache: POSCache): PaymentMethod =
        posCache.allPaymentMethods.firstOrNull { it.type.equals(type, ignoreCase = true) } ?: PaymentMethod(0, type, type)

    /** A promo code takes something off the cart. */
    fun isPromoCart(cart: Cart): Boolean = cart.discountItems.isNotEmpty()

    /** The cart buys a contract (a package that auto-pays). */
    fun isMembershipCart(cart: Cart): Boolean = cart.packages.any { it.catalogPackage?.isContract == true }
}
