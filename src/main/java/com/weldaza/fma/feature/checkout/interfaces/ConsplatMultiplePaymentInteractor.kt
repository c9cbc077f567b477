package com.weldaza.fma.feature.checkout.interfaces

import checkoutmodel.CartAction
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import payment.CartPaymentUtils

/**
 * Class which implements the [MultiPaymentsInteractor] to handle multiple payment logic
 * locally
 */
class ConsplatMultiplePaymentInteractor : MultiPaymentsInteractor {

    /**
     * Replaces every payment on a loaded Consplat cart with the given list, making one service
     * call per step, and returns the last response it received.
     */
    override suspend fun replacePaymentMethods(
        values: PaymentMethodValues,
        apiService: CartCoroutineService,
        currentCartResponse: CartResponseType
    ): CartResponseType {

        // Only a Consplat cart carries the selected payment methods removed below, so any other
        // response type fails before any service call is made.
        if (currentCartResponse !is CartResponseType.Cart) {
            return CartResponseType.Error(
                ConfirmationDialogState.Message(
                    "Incorrect parameters passed into replacePaymentMethods"
                )
            )
        }

        if (values !is PaymentMethodValues.Multiple) {
            return CartResponseType.Error(
                ConfirmationDialogState.Message(
                    "Incorrect parameters passed into replacePaymentMethods"
                )
            )
        }

        // restriction is we only allow one non-account credit payment method
        // we will refer to this payment method as cc, however note that even though it is
        // called cc. it could be any payment method such as cash, check, giftCard etc
        val ccPaymentsAddedByUser = values.paymentMethods.filter { !it.isAccount }

        // Checked before anything is removed, so a rejected request leaves the cart's current
        // payments untouched.
        if (ccPaymentsAddedByUser.size > 1) {
            return CartResponseType.Error(
                ConfirmationDialogState.Message(
                    "Multiple payments which are not account credits not supported"
                )
            )
        }

        // Each service call's result becomes the new cart state, and the next step reads from it.
        var reSortedCartResponse: CartResponseType = currentCartResponse

        // remove all payment methods
        val listOfPaymentMethodsUsed = currentCartResponse.cart.selectedPaymentMethods
        // Payments with a null id are skipped, so they stay on the cart. Removal happens before
        // any add, so the adds below are built against a cart with no payments applied.
        listOfPaymentMethodsUsed.forEach { paymentMethod ->
            paymentMethod.id?.let { seleletedId ->
                reSortedCartResponse =
                    apiService.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(seleletedId))
            }
        }

        // add the added payment methods
        values.paymentMethods.forEach { paymentAdded ->
            val resoltedCartResponse =
                CartResponseExtractor.toCartV2(reSortedCartResponse) ?: return reSortedCartResponse

            // credit payment, add payment using values built from the current cart
            val creditPaymentValues = CartPaymentUtils.buildPaymentValues(resoltedCartResponse, paymentAdded)
            // A null from buildPaymentValues sends the payment to the fallback branch: the cart is
            // fetched again and the values are built once more. If they are still null, the
            // payment is not added and the loop moves on.
            creditPaymentValues?.let {
                reSortedCartResponse = apiService.addPaymentMethod(
                    PromoAction.AddPaymentMethod(
                        it
                    )
                )
            } ?: run {

                // todo what happens when we have 2 account credit payments?
                // account payment for the full cart total
                reSortedCartResponse = apiService.getCurrentCart(LastVisitDetails.Default)
                // If the refetched cart cannot be read as a CartV2 response, this payment is
                // skipped, but the loop still continues.
                CartResponseExtractor.toCartV2(reSortedCartResponse)?.let {
                    CartPaymentUtils.buildPaymentValues(
                        it, paymentAdded
                    )?.let { paymentPromoValues ->
                        reSortedCartResponse =
                            apiService.addPaymentMethod(PromoAction.AddPaymentMethod(paymentPromoValues))
                    }
                }
            }
        }

        // A partial failure partway through returns that step's response, and the earlier removals
        // and adds are not rolled back.
        return reSortedCartResponse
    }
}
