package cart.payment

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod

/** The cart reports only its total: no payment source splits it. */
fun CartV2.hasTotalAmountOnly(): Boolean = totals?.details?.paymentSources.isNullOrEmpty()

/** Paid by a card or method shown by its brand and last four digits. */
fun ClientPaymentMethod.isBrandedPayment(): Boolean = details?.brand != null && details.lastFour != null

/** A method shown by its kind (card, account, wallet) rather than its brand. */
fun ClientPaymentMethod.isCardPayment(): Boolean = !isBrandedPayment() && type != null

/** Something on the cart costs money but no payment method is chosen for it. */
fun CartV2.requiresPaymentDetails(): Boolean = (totals?.totalAmount ?: 0.0) > 0.0 && selectedPaymentMethods.isEmpty()
