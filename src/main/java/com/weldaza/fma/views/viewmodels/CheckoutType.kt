/*
 * Each constant carries the lowercase text the analytics report for it.
 */
package com.weldaza.fma.views.viewmodels

/** What is being checked out, as the checkout's analytics name it. */
enum class CheckoutType(val analyticsValue: String) {
    POS("pos"),
    APPOINTMENT("appointment"),
    CLASS("class"),
}
