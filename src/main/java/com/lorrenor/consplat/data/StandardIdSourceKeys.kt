/*
 * Each constant's key differs from its name in case, so compare strings with key.
 */
package com.lorrenor.consplat.data

enum class StandardIdSourceKeys(val key: String) {
    LOCATION("Location"),
    CLASS_INSTANCE("ClassInstance"),
    PRICING_OPTION("PricingOption"),
    APPOINTMENT_TYPE("AppointmentType"),
    STAFF("Staff"),
    STUDIO("Studio"),
    UNKNOWN("Unknown"),
}
