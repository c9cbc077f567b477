/*
 * Parses a payment method's expiration as an ISO year-month and compares it with the month of the
 * given moment in the device zone.
 */
package com.weldaza.fma.util

import com.lorrenor.consplat.data.ClientPaymentMethod
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

/** A card's expiration ("yyyy-MM") against a moment; a method without one never expires. */
object CardExpiryChecker {
    fun isExpired(method: ClientPaymentMethod, timeMillis: Long): Boolean {
        val expiration = method.details?.expiration?.let { YearMonth.parse(it) } ?: return false
        // A card expiring in a given month stays valid through that month and counts as expired
        // from the first day of the next.
        return expiration.isBefore(YearMonth.from(Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault())))
    }
}
