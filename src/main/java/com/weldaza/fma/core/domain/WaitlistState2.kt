/*
 * Waitlist progress states; only the waitlisted case carries data, the waitlist id and position.
 */
package com.weldaza.fma.core.domain

sealed class WaitlistState2 {

    object Idle : WaitlistState2()
    object Joining : WaitlistState2()
    object Left : WaitlistState2()
    data class Waitlisted(
        val waitlistId: Long,
        val waitlistPosition: Int
    ): WaitlistState2()
}
