/*
 * Lists the states a cart can be in, each with a string key, and turns a key back into a state,
 * with UNKNOWN for anything that matches no key.
 */
package com.lorrenor.consplat.data.enums

enum class CartStatus(val key: String) {
    ACTIVE(key = "Active"),
    EXPIRED(key = "Expired"),
    ABANDONED(key = "Abandoned"),
    PROCESSING_PURCHASES(key = "ProcessingPurchases"),
    PROCESSING_BOOKINGS(key = "ProcessingBookings"),
    BOOKING_FAILED(key = "BookingFailed"),
    BOOKINGS_COMPLETE(key = "BookingsComplete"),
    AUTHORIZATION_CHALLENGED(key = "AuthorizationChallenged"),
    PROCESSING_COMPLETE(key = "ProcessingComplete"),
    PURCHASE_FAILED(key = "PurchaseFailed"),
    PURCHASE_FINALIZED(key = "PurchaseFinalized"),
    UNKNOWN("Unknown");

    companion object {
        private val byKey = entries.associateBy { it.key }

        /**
         * Matching is exact and case-sensitive: fromKey("Active") gives ACTIVE, while "active" or
         * an empty string gives UNKNOWN.
         */
        fun fromKey(retrievedString: String): CartStatus {
            return if(byKey.containsKey(retrievedString)) {
                byKey[retrievedString] ?: UNKNOWN
            } else {
                UNKNOWN
            }
        }
    }
}
