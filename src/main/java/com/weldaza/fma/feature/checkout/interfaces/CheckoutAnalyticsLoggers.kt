/*
 * Logs checkout analytics: each method sends one named event to AnalyticsManager along with the
 * context the logger holds. That context is the service tag, locale, location, item type, site,
 * class and cart. Setters update it, so an event carries whatever was set before it. The
 * subclasses differ only in the service tag, and the send and track methods reuse the log methods'
 * event names.
 */
package com.weldaza.fma.feature.checkout.interfaces

import analytics.AnalyticsManager
import checkoutanalytics.CheckoutOutcome
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import java.util.Locale

/** The checkout's analytics: each call is logged to [AnalyticsManager] with the checkout's location, item type, site and cart. */
abstract class CheckoutEventsLogger(
    private var locale: Locale?,
    private var locationId: Int?,
    private var itemType: String?,
    private var siteId: Int?,
) : CheckoutAnalyticsLogger {
    /**
     * Set through setClassId and trackCartId; both start null.
     */
    private var classId: Int? = null
    private var cartId: Int? = null
    protected abstract val service: String

    override fun setLocale(locale: Locale?) {
        this.locale = locale
    }

    override fun setLocationId(locationId: Int?) {
        this.locationId = locationId
    }

    override fun setItemType(itemType: String?) {
        this.itemType = itemType
    }

    override fun setSiteId(siteId: Int?) {
        this.siteId = siteId
    }

    /**
     * Extra pairs are added after the base map, so a pair sharing a base key replaces it. The cart
     * id is the cart service's cart id, else the point-of-sale cart's, else the tracked one. The
     * locale goes out as a tag; for example, English for the US gives "en-US".
     */
    private fun log(name: String, response: CartResponseType?, vararg values: Pair<String, Any?>) =
        AnalyticsManager.logEvent(name, mapOf(
            "service" to service, "locale" to locale?.toLanguageTag(), "locationId" to locationId,
            "itemType" to itemType, "siteId" to siteId, "classId" to classId,
            "cartId" to (CartResponseExtractor.consplatCart(response)?.id ?: CartResponseExtractor.posCart(response)?.id ?: cartId),
        ) + values)

    override fun logCheckoutStarted(response: CartResponseType?) = log("checkout_opened", response)

    override fun logCheckoutClicked(response: CartResponseType?) = log("checkout_clicked", response)

    override fun logPaymentMethod(response: CartResponseType?, methodName: String, outcome: CheckoutOutcome) =
        log("payment_method", response, "method" to methodName, "outcome" to outcome.name)

    override fun logCheckoutResult(outcome: CheckoutOutcome, errorKey: String?, cartResponse: CartResponseType?) =
        log("checkout_result", cartResponse, "outcome" to outcome.name, "error" to errorKey)

    override fun logBreadCrumb(response: CartResponseType?, type: BreadCrumbErrorTypes) = log("breadcrumb", response, "type" to type.name)

    /**
     * A site id that is not a whole number, such as "12a", clears the site id to null, while "123"
     * sets 123.
     */
    override fun setSiteId(siteId: String) = setSiteId(siteId.toIntOrNull())

    override fun setClassId(classId: Int?) {
        this.classId = classId
    }

    override fun trackCartId(cartId: Int?) {
        this.cartId = cartId
    }

    /**
     * Logs the same event as logPaymentMethod, with the raw status in place of an outcome name.
     */
    override fun sendPaymentMethodBreadcrumb(currentCartResponse: CartResponseType, paymentMethodName: String, status: String) =
        log("payment_method", currentCartResponse, "method" to paymentMethodName, "outcome" to status)

    override fun sendCheckoutBreadcrumb(status: String, errorMessage: String?, currentCartResponse: CartResponseType) =
        log("checkout_result", currentCartResponse, "outcome" to status, "error" to errorMessage)

    override fun sendErrorBreadcrumb(currentCartResponse: CartResponseType, errorType: BreadCrumbErrorTypes) =
        logBreadCrumb(currentCartResponse, errorType)

    override fun trackCartSuccess(currentCartResponse: CartResponseType) = log("cart_loaded", currentCartResponse)

    /**
     * Logs checkout_clicked, the same event as logCheckoutClicked.
     */
    override fun trackCartCheckout(currentCartResponse: CartResponseType) = logCheckoutClicked(currentCartResponse)
}

class ConnectCheckoutAnalyticsLogger(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutEventsLogger(locale, locationId, itemType, siteId) {
    /**
     * The service tag sent with every event from this logger.
     */
    override val service = "connect"
}

class ConsplatCheckoutAnalyticsLogger(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutEventsLogger(locale, locationId, itemType, siteId) {
    override val service = "consplat"
}
