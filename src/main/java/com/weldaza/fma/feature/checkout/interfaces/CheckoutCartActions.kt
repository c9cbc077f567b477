/*
 * Cart operations a screen fires without taking a result back; the outcome is read from cartState,
 * a LiveData pair of the latest CartResponseType and a Boolean that isReady needs to be false.
 * Many members have default aliases that only forward, so an implementation writes one body per
 * operation. The dispatch methods and postEvent map sealed action, promo, request, command and
 * event types onto these operations.
 */
package com.weldaza.fma.feature.checkout.interfaces

import android.util.Log
import androidx.lifecycle.LiveData
import checkoutdata.CartActions
import checkoutdata.CartContext
import checkoutdata.CartLoadState
import com.weldaza.fma.feature.checkout.CartServiceType
import checkoutmodel.AddItemRequestType
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartCommand
import checkoutmodel.CartEvent
import checkoutmodel.CartInitValues
import checkoutmodel.CartInitialization
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import checkoutmodel.PromoRequest
import checkoutmodel.RemoveAllItemsRequestType
import checkoutmodel.RemoveDiscountAction
import checkoutmodel.UpdateItemRequestType

/**
 * interface to describe cart actions
 */
interface CheckoutCartActions {

    /**
     * The only abstract source of the service type; cartServiceType forwards here.
     */
    fun getServiceType(): CartServiceType

    fun cartServiceType(): CartServiceType = getServiceType()
    fun initializeCart(initializeCartValues: CartInitValues)

    /**
     * Unwraps the Initialize wrapper and passes its values on, so both entry points behave the
     * same.
     */
    fun initialize(initialization: CartInitialization.Initialize) = initializeCart(initialization.values)
    suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>)

    /**
     * Forwards the list unchanged; because the target suspends, this alias can only be called from
     * a coroutine.
     */
    suspend fun addBookWith(bookWithRequestList: List<BookWithRequest>) = bookWithMultiples(bookWithRequestList)
    fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountAction)
    fun addItemToCart(addItemValues: AddItemRequestType)
    fun addPaymentMethod(addPaymentValues: PromoAction)

    /**
     * whether the current cart has any items
     */
    fun hasCartItems(): Boolean =
        cartState.value?.first?.let {
            // Looks only at payments: a CartSuccess counts when its payments list is non-empty,
            // and a Cart counts when selectedPaymentMethods is non-empty. Any other response type
            // gives true, and no value yet gives false.
            when (it) {
                is CartResponseType.CartSuccess -> it.cart.payments.isNotEmpty()
                is CartResponseType.Cart -> it.cart.selectedPaymentMethods.isEmpty().not()
                else -> true
            }
        } ?: false

    fun replacePayments(values: PaymentMethodValues)

    fun setPaymentMethods(values: PaymentMethodValues) = replacePayments(values)
    /**
     * Calls getCartAndStatus on every read, as do cartState(), cartAndStatus() and cartLiveData(),
     * so implementers supply only that one function.
     */
    val cartState: LiveData<Pair<CartResponseType?, Boolean>> get() = getCartAndStatus()

    fun getCartAndStatus(): LiveData<Pair<CartResponseType?, Boolean>>
    fun cartState() = getCartAndStatus()
    fun cartAndStatus() = getCartAndStatus()
    fun cartLiveData() = getCartAndStatus()

    fun replacePaymentMethod(passedAddPaymentValues: PromoAction)

    fun deleteCart(deleteCartValues: DeleteCartAction)

    fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction)

    fun removePaymentMethod(removePaymentMethodValues: CartAction) = removePaymentMethodFromCart(removePaymentMethodValues)

    fun switchCartService(cartServiceInput: CartContext)

    fun setCartContext(cartContext: CartContext) = switchCartService(cartContext)

    /** An item the cart can't sell shows as a failed cart. */
    fun setCartLoadState(loadState: CartLoadState)

    /**
     * Takes the same arguments as CartCoroutineService.addClassToCart but returns nothing.
     */
    fun quickBook(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean)

    fun addPromotionalCodeToCart(addPromoValues: PromoAction)

    /**
     * Both CartActions variants carry a couponCode, which is wrapped here as PromoAction.Add. The
     * when is an expression, so a new CartActions subtype won't compile until it gets a branch.
     */
    fun applyPromoCode(action: CartActions) = addPromotionalCodeToCart(
        PromoAction.Add(
            when (action) {
                is CartActions.ConsPlat -> action.couponCode
                is CartActions.Connect -> action.couponCode
            }
        )
    )

    fun bookWithAndCheckout(bookWithRequest: BookWithRequest)

    fun removeAllItemsFromCart(removeAllItemsRequestType: RemoveAllItemsRequestType)

    fun runCheckout(checkoutValues: CheckoutRequestType)

    fun clearCart()

    fun updateCartItem(updateItemRequestType: UpdateItemRequestType)

    fun getCurrentCart(currentCartValues: LastVisitDetails)

    fun addMultipleItemsToCart(addMultipleItemValues: AddMultipleItemValues)

    fun addToCart(addMultipleItemValues: AddMultipleItemValues) = addMultipleItemsToCart(addMultipleItemValues)

    /** Reset deletes the cart; SelectAccount pays with the account; other actions take a payment off. */
    fun dispatchAction(action: CartAction) = when (action) {
        // Reset deletes with DeleteCartAction.Delete(true). Any action that is neither Reset nor
        // SelectAccount, such as RemovePaymentMethod, goes straight to
        // removePaymentMethodFromCart.
        CartAction.Reset -> deleteCart(DeleteCartAction.Delete(true))
        is CartAction.SelectAccount -> addPaymentMethod(PromoAction.AddPaymentMethod(action.id))
        else -> removePaymentMethodFromCart(action)
    }

    /** Applies a promo code, or takes off the payment selected for a client payment method. */
    fun dispatchPromo(action: PromoAction) = when (action) {
        is PromoAction.Add -> addPromotionalCodeToCart(action)
        is PromoAction.Remove -> CartResponseExtractor.extractCart(cartState.value?.first)?.selectedPaymentMethods
            ?.firstOrNull { it.paymentMethodId == action.id }?.id
            ?.let { removePaymentMethodFromCart(CartAction.RemovePaymentMethod(it)) } ?: Unit
        else -> addPaymentMethod(action)
    }

    /**
     * UserId is the only PromoRequest case handled; its code is applied as PromoAction.Add, the
     * same path applyPromoCode takes.
     */
    fun dispatchPromoRequest(request: PromoRequest) = when (request) {
        is PromoRequest.UserId -> addPromotionalCodeToCart(PromoAction.Add(request.code))
    }

    /**
     * Refresh refetches using LastVisitDetails.Default.
     */
    fun dispatchEvent(command: CartCommand) = when (command) {
        is CartCommand.Refresh -> getCurrentCart(LastVisitDetails.Default)
    }

    fun postEvent(event: CartEvent) {
        // Writes the extracted cart id at debug level under the event's tag; with no response or
        // no extractable cart, the template prints null.
        when (event) {
            is CartEvent.Log -> Log.d(event.tag, "cart ${CartResponseExtractor.extractCart(cartState.value?.first)?.id}")
        }
    }

    /** A cart is loaded and no call is running. */
    fun isReady(): Boolean = cartState.value?.let { !it.second && it.first is CartResponseType.CartResponseTypeBase } == true
}
