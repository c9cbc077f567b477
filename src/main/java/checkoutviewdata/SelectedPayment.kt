/*
 * Each case wraps one value, and callers branch with a when; ConsPlatCartMapper reads only the
 * ConsplatCart case.
 */
package checkoutviewdata

import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem

/** The payment the header shows: the one selected on [cart], or a point-of-sale cart's payment [item]. */
sealed class SelectedPayment {
    data class ConsplatCart(val cart: CartV2) : SelectedPayment()
    data class PaymentItem(val item: CartPaymentItem) : SelectedPayment()
}
