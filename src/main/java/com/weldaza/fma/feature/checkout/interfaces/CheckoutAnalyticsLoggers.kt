package com.weldaza.fma.feature.checkout.interfaces

import analytics.AnalyticsManager
import checkoutanalytics.CheckoutOutcome
import checkoutdata.CartResponseExtractor
import checkoutdata.CartResponseType
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import java.util.Locale

/** The checkout's analytics: each call is logged to [AnalyticsManager] with the checkout's location, item type, site and cart. */
abstract class CheckoutEventsLogger(
    private var locale: Locale?,
    private var locationId: Int?,
    private var itemType: String?,
    private var siteId: Int?,
) {
    protected abstract val service: String

    fun setLocale(locale: Locale?) {
        this.locale = locale
    }

    fun setLocationId(locationId: Int?) {
        this.locationId = locationId
    }

    fun setItemType(itemType: String?) {
        this.itemType = itemType
    }

    fun setSiteId(siteId: Int?) {
        this.siteId = siteId
    }

    private fun log(name: String, response: CartResponseType?, vararg values: Pair<String, Any?>) =
        AnalyticsManager.logEvent(name, mapOf(
            "service" to service, "locale" to locale?.toLanguageTag(), "locationId" to locationId,
            "itemType" to itemType, "siteId" to siteId, "cartId" to CartResponseExtractor.consplatCart(response)?.id,
        ) + values)

    fun logCheckoutStarted(response: CartResponseType?) = log("checkout_opened", response)

    fun logCheckoutClicked(response: CartResponseType?) = log("checkout_clicked", response)

    fun logPaymentMethod(response: CartResponseType?, methodName: String, outcome: CheckoutOutcome) =
        log("payment_method", response, "method" to methodName, "outcome" to outcome.name)

    fun logCheckoutResult(outcome: CheckoutOutcome, errorKey: String? = null, cartResponse: CartResponseType?) =
        log("checkout_result", cartResponse, "outcome" to outcome.name, "error" to errorKey)

    fun logBreadCrumb(response: CartResponseType?, type: BreadCrumbErrorTypes) = log("breadcrumb", response, "type" to type.name)
}

class ConnectCheckoutAnalyticsLogger(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutEventsLogger(locale, locationId, itemType, siteId) {
    override val service = "connect"
}

class ConsplatCheckoutAnalyticsLogger(locale: Locale?, locationId: Int?, itemType: String?, siteId: Int?) :
    CheckoutEventsLogger(locale, locationId, itemType, siteId) {
    override val service = "consplat"
}
