package com.weldaza.fma.feature.checkout.cart

import cart.isPaymentMethodAccepted
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.weldaza.fma.util.CardExpiryChecker

/** Whether [cart] takes [method] and, for a card with an expiration, the card is still valid at [timeMillis]. */
fun isPaymentMethodAccepted(cart: CartV2, method: ClientPaymentMethod, timeMillis: Long): Boolean =
    cart.isPaymentMethodAccepted(method.id) && !CardExpiryChecker.isExpired(method, timeMillis)
