/*
 * Tests whether a saved client payment method can be used on the given cart.
 */
package com.weldaza.fma.feature.checkout

import cart.isPaymentMethodAccepted
import com.weldaza.fma.util.PaymentMethodUtils
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod

internal class IsAValidCardPredicate(
    private val currentTime: Long,
    private val cart: CartV2,
) : (ClientPaymentMethod) -> Boolean {
    /**
     * The method must be of type "CreditCard", not expired at the fixed currentTime, and accepted
     * by the cart.
     */
    override fun invoke(paymentMethod: ClientPaymentMethod): Boolean =
        paymentMethod.type == "CreditCard" &&
            !PaymentMethodUtils.isExpired(paymentMethod, currentTime) &&
            cart.isPaymentMethodAccepted(paymentMethod.id)
}
