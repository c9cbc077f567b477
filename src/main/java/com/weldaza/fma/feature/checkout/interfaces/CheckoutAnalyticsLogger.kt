package com.weldaza.fma.feature.checkout.interfaces

import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import java.util.Locale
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
        currentCartResponse: CartResponseType.Success,
        paymentMethodName: String,
        status: String
    )

    /**
     * send checkout breadcrumb
     */
    fun sendCheckoutBreadcrumb(
        status: String,
        errorMessage: String? = null,
        currentCartResponse: CartResponseType.Success
    )

    /**
     * send error breadcrumb
     */
    fun sendErrorBreadcrumb(
        currentCartResponse: CartResponseType.Success,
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
    fun trackCartSuccess(currentCartResponse: CartResponseType.Success)

    /**
     * track cart checkout
     */
    fun trackCartCheckout(currentCartResponse: CartResponseType.Success)

    /**
     * sets locale for cart data
     */
    fun setLocale(locale: Locale)

    /**
     * sets cart id
     */
    fun trackCartId(cartId: Int?)
}
