/*
 * Stateless helpers over a CartV2. They map point-of-sale payment methods to the cart's standard
 * ids and tell whether payments still fall short of the total. They also reject cards that
 * CardExpiryChecker finds expired at the current time.
 */
package payment

import cart.findClientPaymentMethodById
import cart.findSelectedClientPaymentMethod
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.SelectedPaymentMethods
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.weldaza.fma.util.CardExpiryChecker

/** Payments on a cart-service cart, and how they tie to the point-of-sale payment methods. */
object CartPaymentUtils {
    /** The cart's id for the client payment method [clientPaymentMethodId], when the cart knows it. */
    fun findStandardPaymentMethodId(cart: CartV2, clientPaymentMethodId: String): String? =
        cart.findClientPaymentMethodById(clientPaymentMethodId)?.standardId

    /** Part of the total is still not covered by a payment. */
    fun isPaymentPending(cart: CartV2): Boolean {
        // Missing totals, details or amounts count as zero, so a cart without payment data has
        // nothing covered.
        val covered = cart.totals?.totalDetails?.paymentSourceDetails.orEmpty().sumOf { it.amount ?: 0.0 }
        // A half-cent tolerance absorbs rounding. With a total of 20.00, covering 19.996 leaves
        // 0.004, which is not pending, while covering 19.99 leaves 0.01, which is pending. An
        // overpayment is never pending.
        return (cart.totals?.totalAmount ?: 0.0) - covered > 0.005
    }

    fun findClientPaymentMethod(selected: SelectedPaymentMethods, cart: CartV2): ClientPaymentMethod? =
        cart.findSelectedClientPaymentMethod(selected)

    /** Not an expired card. */
    fun isValidPaymentMethod(method: ClientPaymentMethod): Boolean = !CardExpiryChecker.isExpired(method, System.currentTimeMillis())

    /** The id the point-of-sale payment methods know the method by. */
    fun getPaymentAssociationId(method: ClientPaymentMethod): String? = method.id

    /** The cart's payment method id to pay with [payment]: the account, or the card on file it stands for; null when the cart lacks it. */
    fun buildPaymentValues(cart: CartV2, payment: PaymentMethod): String? = cart.referenceDetails?.clientPaymentMethods?.firstOrNull {
        // An account payment takes the first method typed "Account" whatever its id; a card needs
        // an id equal to the payment's uniqueIdentifier.
        if (payment.isAccount) it.type == "Account" else it.id == payment.uniqueIdentifier
    }?.standardId
}
