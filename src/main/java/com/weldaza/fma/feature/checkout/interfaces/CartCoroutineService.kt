/*
 * Suspend counterpart of the cart operations. Each call takes a request value and returns the
 * resulting CartResponseType, except deleteCart, which returns nothing. Callers can chain calls by
 * keeping each response, as the multiple-payment interactor does when it removes and then re-adds
 * payments. The default updatePayment only refetches the current cart with
 * LastVisitDetails.Default.
 */
package com.weldaza.fma.feature.checkout.interfaces

import checkoutmodel.AddItemRequestType
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import checkoutmodel.CartUpdateValues
import checkoutmodel.CheckoutRequestType
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentAction
import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountAction
import checkoutmodel.RemoveItemRequestType
import checkoutmodel.UpdateItemRequestType

/**
 * cart coroutine accessor interface
 * helper to fire off cart actions
 */
interface CartCoroutineService {

    suspend fun updateCart(updateCartValues: CartUpdateValues): CartResponseType

    suspend fun bookWith(serviceCartItemId: String, pricingOptionCartItemId: String): CartResponseType

    suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>): CartResponseType

    /**
     * furtherProcessingRequired defaults to false here and also on addPaymentMethod,
     * getCurrentCart and addItemToCart.
     */
    suspend fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountAction): CartResponseType

    suspend fun addPromotionalCodeToCart(addPromoValues: PromoAction): CartResponseType

    /**
     * The only call that returns no cart response.
     */
    suspend fun deleteCart(deleteCartValues: DeleteCartAction)

    /**
     * Takes the same PromoAction type as addPromotionalCodeToCart; payments are passed in as
     * PromoAction.AddPaymentMethod.
     */
    suspend fun addPaymentMethod(addPaymentValues: PromoAction, furtherProcessingRequired: Boolean = false): CartResponseType

    /** Changes a payment's amount; only point-of-sale carts split payments by amount. */
    suspend fun updatePayment(paymentValues: PaymentAction): CartResponseType = getCurrentCart(LastVisitDetails.Default)

    suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType): CartResponseType

    suspend fun runCheckout(checkoutValues: CheckoutRequestType): CartResponseType

    suspend fun initializeCart(initializeCartValues: CartInitValues): CartResponseType

    suspend fun getCurrentCart(currentCartValues: LastVisitDetails, furtherProcessingRequired: Boolean = false): CartResponseType

    /**
     * Takes raw site, user and class ids rather than a request object.
     */
    suspend fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean): CartResponseType

    suspend fun addItemToCart(addItemValues: AddItemRequestType, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun removeItemFromCart(removeItemValues: RemoveItemRequestType): CartResponseType
}
