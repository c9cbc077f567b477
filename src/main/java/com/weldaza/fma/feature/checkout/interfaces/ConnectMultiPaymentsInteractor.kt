/*
 * Makes the cart's payments match a requested map from payment method to amount. Each existing
 * payment whose method is found in the map gets the requested amount and is updated. Any other
 * existing payment is removed. Requested methods still left over are then added and given their
 * amounts, and the cart is fetched again and returned.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutmodel.CartAction
import checkoutmodel.CartResponseType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentAction
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.connect.utils.POSPaymentUtils
import java.math.BigDecimal

class ConnectMultiPaymentsInteractor : MultiPaymentsInteractor {
    override suspend fun replacePaymentMethods(
        values: PaymentMethodValues,
        apiService: CartCoroutineService,
        currentCartResponse: CartResponseType,
    ): CartResponseType {
        // Both type checks return an Error before any service call, so the cart is never partly
        // changed by bad input.
        if (currentCartResponse !is CartResponseType.CartSuccess) {
            return CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into replacePaymentMethods"))
        }

        if (values !is PaymentMethodValues.Replace) {
            return CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into replacePaymentMethods"))
        }

        // Each matched method is removed from this copy, so only methods not yet in the cart
        // remain. For example, with amounts {A:10, B:5} and cart payments for A and C, A is set to
        // 10 and kept, C is removed, and B is added with 5.
        val paymentMethodMap = values.amounts.toMutableMap()
        val cartPayments = currentCartResponse.cart.payments
        val businessId = values.businessId
        val cartId = values.cartId
        cartPayments.forEach { payment ->
            val paymentMethod = POSPaymentUtils.findPaymentMethod(paymentMethodMap, payment)

            if (paymentMethod != null) {
                payment.consumption.amount = paymentMethodMap[paymentMethod] ?: BigDecimal.ZERO

                apiService.updatePayment(PaymentAction.Update(businessId, cartId, payment))
                val amount = paymentMethodMap.remove(paymentMethod)

                if (amount != null) {
                    // still requested: keep this payment in the cart
                    return@forEach
                }
            }
            // Reached when the payment's method was not found in the map.
            apiService.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(payment.id), true)
        }

        paymentMethodMap.forEach { entry ->
            val newCartResponse = apiService.addPaymentMethod(PromoAction.Method(entry.key), true)
            // If adding does not return an ItemSuccess holding a CartPaymentItem, the new payment
            // keeps its default amount and no update is sent.
            val cartPaymentItem = (newCartResponse as? CartResponseType.ItemSuccess)?.item as? CartPaymentItem
            cartPaymentItem?.let {
                val convertedPayment = cartPaymentItem
                convertedPayment.consumption.amount = entry.value
                apiService.updatePayment(PaymentAction.Update(businessId, cartId, convertedPayment))
            }
        }

        // The results of the individual update, remove and add calls are not checked; the returned
        // state comes only from this final fetch.
        return apiService.getCurrentCart(LastVisitDetails.Default)
    }
}
