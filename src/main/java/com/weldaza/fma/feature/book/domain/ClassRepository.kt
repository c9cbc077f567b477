/*
 * Domain-side contract for reading a site's class schedule and for booking or cancelling a class
 * for one user. Site and user ids travel as strings. ClassesResult carries either the class list
 * or a failure message. Every call suspends, and the interactors call it after resolving the
 * selected site and user themselves.
 */
package com.weldaza.fma.feature.book.domain

/** Classes of a site and the selected user's bookings in them. */
interface ClassRepository {
    suspend fun fetchClasses(
        siteId: String,
        locationId: Long?,
        userId: String?,
        programIds: List<Int>?,
        startDate: String,
        endDate: String,
        includeRelatedPrograms: Boolean,
    ): ClassesResult

    suspend fun bookClass(siteId: String, userId: String, classId: Long, isWaitlist: Boolean, guest: booking.GuestName? = null)

    suspend fun cancelClass(siteId: String, userId: String, visitId: String, isWaitlist: Boolean)

    suspend fun fetchClassBookingSettings(businessStandardId: String): ClassBookingSettings
}

/** The class list, or why it could not be read. */
sealed class ClassesResult {
    data class Success(val classes: List<com.weldaza.fma.core.domain.ClassEntity>) : ClassesResult()
    /**
     * message is nullable, so callers need their own fallback text.
     */
    data class Failure(val message: String?) : ClassesResult()
}

/** How a business takes class bookings; guest booking is off unless it says otherwise. */
data class ClassBookingSettings(val isGuestBookingEnabled: Boolean = false)
