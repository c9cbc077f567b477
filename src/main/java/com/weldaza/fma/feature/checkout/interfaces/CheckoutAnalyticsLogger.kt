package com.weldaza.fma.feature.checkout.interfaces

import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import java.util.Locale
import checkoutanalytics.CheckoutOutcome
import checkoutmodel.CartResponseType

/**
 * Every tracking call takes a Success response, so failed responses cannot be logged through this
 * interface.
 */
interface CheckoutAnalyticsLogger {

    /**
     * send payment breadcrumb
     */
    fun sendPaymentMethodBreadcrumb(
        currentCartResponse: CartResponseType,
        paymentMethodName: String,
        status: String
    )

    /**
     * send checkout breadcrumb
     */
    fun sendCheckoutBreadcrumb(
        status: String,
        errorMessage: String? = null,
        currentCartResponse: CartResponseType
    )

    /**
     * send error breadcrumb
     */
    fun sendErrorBreadcrumb(
        currentCartResponse: CartResponseType,
        errorType: BreadCrumbErrorTypes
    )

    /**
     * sets site id for crash reporter
     */
    fun setSiteId(siteId: String)

    /**
     * set class id for crash reporter
     */
    fun setClassId(classId: Int?)

    /**
     * track cart success
     */
    fun trackCartSuccess(currentCartResponse: CartResponseType)

    /**
     * track cart checkout
     */
    fun trackCartCheckout(currentCartResponse: CartResponseType)

    /**
     * sets locale for cart data
     */
    fun setLocale(locale: Locale?)

    /**
     * sets cart id
     */
    fun trackCartId(cartId: Int?)

    fun setSiteId(siteId: Int?)

    fun setLocationId(locationId: Int?)

    fun setItemType(itemType: String?)

    fun logCheckoutStarted(response: CartResponseType?)

    fun logCheckoutClicked(response: CartResponseType?)

    fun logPaymentMethod(response: CartResponseType?, methodName: String, outcome: CheckoutOutcome)

    fun logCheckoutResult(outcome: CheckoutOutcome, errorKey: String? = null, cartResponse: CartResponseType?)

    fun logBreadCrumb(response: CartResponseType?, type: BreadCrumbErrorTypes)
}
