/*
 * Holds a booking's guest-only flag with its optional guest list.
 */
package com.weldaza.fma.core.domain

data class GuestDataEntity(
    val guestOnlyBooking: Boolean,
    val guests: List<GuestEntity>?
)
