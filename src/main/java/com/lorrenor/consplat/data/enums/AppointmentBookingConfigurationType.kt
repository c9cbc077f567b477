/*
 * Lists the ways an appointment can be booked, each with its string form.
 */
package com.lorrenor.consplat.data.enums

enum class AppointmentBookingConfigurationType(val value: String) {
    PAYMENT_REQUIRED(value = "PaymentRequired"),
    BOOK_NOW_PAY_LATER(value = "BookNowPayLater"),
    REQUEST(value = "Request"),
    CALL_TO_BOOK(value = "CallToBook")
}
