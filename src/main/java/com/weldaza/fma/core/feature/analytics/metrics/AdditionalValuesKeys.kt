/*
 * Each key's string is the name its value is sent under with a metric.
 */
package com.weldaza.fma.core.feature.analytics.metrics

/** Extra values a performance metric carries. */
enum class AdditionalValuesKeys(val key: String) {
    CHECKOUT_TYPE("checkout_type"),
    CART_SERVICE_TYPE("cart_service_type"),
    IS_CART_REFACTORED("is_cart_refactored"),
    HAS_PAYMENT_METHOD("has_payment_method"),
    IS_VALID("is_valid"),
    IS_SUCCESS("is_success"),
}
