/*
 * Declares one suspending step that replaces the cart's payments through a given coroutine cart
 * service and returns the cart answer that results.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutmodel.CartResponseType
import checkoutmodel.PaymentMethodValues

/** Puts a new set of payments on the cart in [currentCartResponse] through [apiService]; answers with the cart after. */
interface MultiPaymentsInteractor {
    suspend fun replacePaymentMethods(
        values: PaymentMethodValues,
        apiService: CartCoroutineService,
        currentCartResponse: CartResponseType,
    ): CartResponseType
}
