/*
 * The constants carry no value of their own, only their names, and they cover checkout, cart and
 * payment steps.
 */
package com.weldaza.fma.core.feature.analytics.metrics

/** The timed steps whose durations are reported as performance metrics. */
enum class MetricsName {
    OPEN_CHECKOUT_REQUEST,
    CHANGE_PAYMENT_METHOD,
    ADD_GC,
    ADD_PROMO_CODE,
    CHECKOUT_STANDARD,
    CHECKOUT_APM,
    CART_INITIALIZATION,
    ADDITIONAL_CONSPLAT_CALLS,
}
