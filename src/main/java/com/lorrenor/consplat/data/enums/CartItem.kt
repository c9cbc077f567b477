/*
 * Names the kinds of item a cart can hold, each with its string form.
 */
package com.lorrenor.consplat.data.enums

enum class CartItem(val value: String) {
    APPOINTMENT_SERVICE(value = "AppointmentService"),
    APPOINTMENT_ADDON(value = "AppointmentAddOn"),
    PRICING_OPTION(value = "PricingOption")
}
