package com.weldaza.fma.feature.checkout.interfaces

import android.net.Uri
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.POSCache
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import java.math.BigDecimal
import checkoutmodel.CartResponseType
import checkoutmodel.InitializeCartValues
import checkoutmodel.PromoResult

/**
 * Generic interface to represent cart service
 */
interface CheckoutCartService {

    /**
     * does service store values
     */
    val hasPendingCart: Boolean

    /**
     * does service give checkout button ready for click
     */
    val isCheckoutReady: Boolean

    /**
     * does service indicate that cart is loading
     */
    val isCartLoading: Boolean

    /**
     * does service indicate that sca is required
     */
    val isScaRequired: Boolean

    /**
     * get cart status for analytics
     */
    val cartStatus: String

    /**
     * set user id of the cart holder
     */
    fun setUserId(userId: String)

    /**
     * flags to determine how cart acts
     */
    val serviceType: CartServiceType

    /**
     * amount of payment left
     */
    val totalAmount: BigDecimal

    /**
     * current currency code for the current site
     */
    val currencyCode: String

    /**
     * determine if cart is empty or not
     */
    val isCartEmpty: Boolean

    /**
     * check whether cart is initialized to not allow checkout when not
     */
    val isInitialized: Boolean

    /**
     * check to enable/disable checkout for no payment carts
     */

    val hasPayments: Boolean

    /**
     * whether the cart still requires a payment
     */
    val isPaymentRequired: Boolean

    /**
     * Sets the POS cache the service works against.
     */
    fun setPosCache(posCache: POSCache)

    /**
     * gets cart id
     */
    fun getCartId(lastCart: CartResponseType.Success): String

    /**
     * initializes cart with the payment service
     */
    fun initializeCart(initializeValues: InitializeCartValues)

    /**
     * submits cart payments
     */
    fun submitCart()

    /**
     * resets cart state
     */
    fun resetCart()

    /**
     * save value for future recall
     */
    fun saveCart(cartResponse: CartResponseType.Success, userId: String)

    /**
     * Clears the service's stored state. It is declared separately from resetCart.
     */
    fun clearState()

    /**
     * get total amount along with tax for the specified payment type in the cart
     */
    fun getAmountByType(type: String): BigDecimal

    /**
     * called when cart is refreshed
     */
    fun refreshCart()

    /**
     * fetches the cart value
     * @param siteId current site
     * @param userId current user id of the cart holder
     */
    suspend fun fetchCart(siteId: Int, userId: String): Cart?

    /**
     * applies the promo code
     */
    suspend fun applyPromoCode(inputtedCode: String): PromoResult

    /**
     * uri for the sca checkout step
     */
    val scaReturnUrl: String
        get() = Uri.Builder().scheme("bma2257")
            .authority("app.example")
            .appendPath("checkout")
            .appendPath("sca").build().toString()
}
