package com.weldaza.fma.feature.checkout.cart

import cart.isPaymentMethodAccepted
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/** Whether [cart] takes [method] and, for a card with an expiration, the card is still valid at [timeMillis]. */
fun isPaymentMethodAccepted(cart: CartV2, method: ClientPaymentMethod, timeMillis: Long): Boolean {
    val expiration = method.details?.expiration?.let { YearMonth.parse(it) }
    val now = YearMonth.from(Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault()))
    return cart.isPaymentMethodAccepted(method.id) && (expiration == null || !expiration.isBefore(now))
}
