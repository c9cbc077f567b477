/*
 * Holds three independent boolean flags as one value with structural equality.
 */
package com.weldaza.fma.feature.book

data class BookingSuccessActionState(
    val isBooked: Boolean,
    val addCalendarEnabled: Boolean,
    val showInviteAFriend: Boolean,
)
