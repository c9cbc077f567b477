package com.weldaza.fma.feature.checkout.interfaces

import androidx.lifecycle.LiveData
import com.weldaza.fma.feature.checkout.CartServiceType
import checkoutmodel.AddItemValues
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.AddPromoValues
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartResponseType
import checkoutmodel.CartServiceInput
import checkoutmodel.CheckoutValues
import checkoutmodel.CurrentCartValues
import checkoutmodel.DeleteCartValues
import checkoutmodel.InitializeCartValues
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import checkoutmodel.RemoveAllItemsRequestType
import checkoutmodel.RemoveDiscountValues
import checkoutmodel.UpdateItemRequestType

/**
 * interface to describe cart actions
 */
interface CheckoutCartActions {

    /**
     * Flags that determine how the cart acts.
     */
    val serviceType: CartServiceType
    /**
     * Starts the cart. It does not suspend and returns nothing, so the outcome is seen through
     * cartState.
     */
    fun initializeCart(initializeCartValues: InitializeCartValues)
    /**
     * The only suspending action here. The others do not suspend and report their result through
     * cartState.
     */
    suspend fun bookWithRequests(bookWithRequestList: List<BookWithRequest>)
    /**
     * Removes a discount from the cart.
     */
    fun removeDiscount(removeDiscountValues: RemoveDiscountValues)
    /**
     * Adds a single item to the cart.
     */
    fun addItemToCart(addItemValues: AddItemValues)
    /**
     * Adds a payment method to the cart.
     */
    fun addPaymentMethod(addPaymentValues: PromoAction)

    /**
     * whether the current cart has any items
     */
    fun hasCartItems(): Boolean =
        cartState.value?.first?.let {
            // A POS cart checks its payment items and a Consplat cart checks for selected payment
            // methods. Any other loaded response counts as having items, while a null state counts
            // as none.
            when (it) {
                is CartResponseType.PosCartLoaded -> it.cart.hasPaymentItems()
                is CartResponseType.ConsplatCartLoaded -> it.cart.selectedPaymentMethods.isEmpty().not()
                else -> true
            }
        } ?: false

    /**
     * Replaces all payment methods on the cart with the given set.
     */
    fun replacePaymentMethods(paymentMethods: PaymentMethodValues)
    /**
     * Holds the latest cart response paired with a flag. A null value makes hasCartItems return
     * false.
     */
    val cartState: LiveData<Pair<CartResponseType, Boolean>>

    /**
     * Applies a payment to the cart.
     */
    fun applyPaymentMethod(addPaymentValues: PromoAction)

    /**
     * Deletes the cart.
     */
    fun deleteCart(deleteCartValues: DeleteCartValues)

    /**
     * Removes a payment method from the cart.
     */
    fun removePaymentMethod(removePaymentMethodValues: CartAction)

    /**
     * Changes the cart service in use.
     */
    fun updateCartService(cartServiceInput: CartServiceInput)

    /**
     * Adds a class to the cart. Waitlisting is chosen by isWaitlisting.
     */
    fun addClass(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean)

    fun applyPromo(addPromoValues: AddPromoValues)

    fun bookWithRequest(bookWithRequest: BookWithRequest)

    fun removeAllItems(removeAllItemsRequestType: RemoveAllItemsRequestType)

    fun checkout(checkoutValues: CheckoutValues)

    fun resetCart()

    fun updateItem(updateItemRequestType: UpdateItemRequestType)

    fun fetchCurrentCart(currentCartValues: CurrentCartValues)

    fun addMultipleItems(addMultipleItemValues: AddMultipleItemValues)
}
