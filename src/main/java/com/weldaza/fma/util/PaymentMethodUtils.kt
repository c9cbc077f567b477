/*
 * Checks a payment method's expiry against a moment, treating a missing or unparseable expiration
 * as never expired.
 */
package com.weldaza.fma.util

import com.lorrenor.consplat.data.ClientPaymentMethod
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

object PaymentMethodUtils {
    /** Whether [method]'s card ran out before the month of [timeMillis]; a method without an expiration never does. */
    fun isExpired(method: ClientPaymentMethod, timeMillis: Long): Boolean {
        val expiration = method.details?.expiration?.let { runCatching { YearMonth.parse(it) }.getOrNull() } ?: return false
        // Compared by month in the device zone, so a card stays valid through its expiry month.
        return expiration.isBefore(YearMonth.from(Instant.ofEpochMilli(timeMillis).atZone(ZoneId.systemDefault())))
    }
}
