/*
 * Lets the checkout show a cart-service cart through one interface, with each method turning a
 * cart response into one part of the screen. The payment to show arrives as a CartPaymentEvent:
 * either the cart whose selection is shown, or a point-of-sale payment item. The order header
 * shares summaryDetailsOf with CartMapper, so both screens format it alike.
 */
package cart.summary

import android.content.Context
import checkoutdata.CartUiModels
import checkoutmodel.CartResponseType
import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutType

/** The payment a summary shows: the one selected on a cart-service [cart], or a point-of-sale payment [item]. */
sealed class CartPaymentEvent {
    /**
     * The payment shown is the one selected on this cart.
     */
    data class CartSelected(val cart: CartV2) : CartPaymentEvent()
    data class CartPaymentItemEvent(val item: CartPaymentItem) : CartPaymentEvent()
}

/** A cart-service cart's parts as the checkout shows them. */
interface CartSummary {
    fun getServiceType(): CartServiceType
    fun setEventName(eventName: String?)
    /**
     * The only method here that takes a nullable response.
     */
    fun getSummary(cartResponseType: CartResponseType?): CartUiModels.CartSummaryUi
    fun getLineItems(checkoutType: CheckoutType?, cartResponseType: CartResponseType): CartUiModels.CartLineItemsUi
    /**
     * Always returns a promo code model, whereas CartMapper's promo info may be null.
     */
    fun getPromoCode(cartResponseType: CartResponseType): CartUiModels.CheckoutPromoCode
    fun getPaymentMethod(cartPaymentItem: CartPaymentEvent): CartUiModels.CartPaymentMethodUi
    fun getTotals(cartResponseType: CartResponseType, taxIncluded: Boolean): CartUiModels.CartTotalsUi
    fun getDiscount(cartResponseType: CartResponseType): CartUiModels.CartDiscountUi?
    fun getPaymentDetails(cartResponseType: CartResponseType): CartUiModels.CartPaymentDetailsUi

    /** The order's header: the selected location and today, with the item's name. */
    fun getSummaryDetails(checkoutCartItem: CheckoutCartItem, context: Context): CartUiModels.CartSummaryDetailsUi =
        summaryDetailsOf(checkoutCartItem, context)
}
