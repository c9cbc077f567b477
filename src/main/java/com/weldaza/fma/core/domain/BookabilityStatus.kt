/*
 * Closed set of booking outcomes; only the waitlisted case carries data, a waitlist id and
 * position.
 */
package com.weldaza.fma.core.domain

sealed class BookabilityStatus {
    object Bookable: BookabilityStatus()
    object Unbookable: BookabilityStatus()
    object Full: BookabilityStatus()
    data class Waitlisted(
        val waitlistId: Long,
        val waitlistPosition: Int
    ): BookabilityStatus()
}
