package com.weldaza.fma.feature.checkout.interfaces

import checkoutmodel.AddItemValues
import checkoutmodel.AddPromoValues
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutValues
import checkoutmodel.CurrentCartValues
import checkoutmodel.DeleteCartValues
import checkoutmodel.InitializeCartValues
import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountValues
import checkoutmodel.RemoveItemValues
import checkoutmodel.UpdateCartValues
import checkoutmodel.UpdateItemRequestType

/**
 * cart coroutine accessor interface
 * helper to fire off cart actions
 */
interface CartCoroutineService {

    /**
     * Each call returns the resulting cart response. Callers such as the multiple-payment
     * interactor chain these responses as the latest cart state.
     */
    suspend fun updateCart(updateCartValues: UpdateCartValues): CartResponseType

    suspend fun bookCartItem(serviceCartItemId: String, bookWith: String): CartResponseType

    suspend fun bookWithRequests(bookWithRequestList: List<BookWithRequest>): CartResponseType

    /**
     * furtherProcessingRequired defaults to false, so callers that leave it out keep the default
     * behaviour.
     */
    suspend fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun removeDiscount(removeDiscountValues: RemoveDiscountValues): CartResponseType

    suspend fun applyPromo(addPromoValues: AddPromoValues): CartResponseType

    /**
     * This is the only call that returns no cart response.
     */
    suspend fun deleteCart(deleteCartValues: DeleteCartValues)

    /**
     * Adding a payment returns the updated cart, which is used to build the next payment's values.
     */
    suspend fun addPaymentMethod(addPaymentValues: PromoAction, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun updateItem(updateItemRequestType: UpdateItemRequestType): CartResponseType

    suspend fun checkout(checkoutValues: CheckoutValues): CartResponseType

    suspend fun initializeCart(initializeCartValues: InitializeCartValues): CartResponseType

    /**
     * Re-reads the cart. The interactor calls this to get up-to-date totals before building an
     * account payment.
     */
    suspend fun getCurrentCart(currentCartValues: CurrentCartValues, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun addClass(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean): CartResponseType

    suspend fun addItemToCart(addItemValues: AddItemValues, furtherProcessingRequired: Boolean = false): CartResponseType

    suspend fun removeItem(removeItemValues: RemoveItemValues): CartResponseType
}
