/*
 * Whether the user is on a waitlist, and if so which entry. Every variant is Parcelable, so the
 * state can be passed in bundles.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class WaitlistState : Parcelable {
    @Parcelize
    object NotWaitlisted : WaitlistState()

    @Parcelize
    data class Waitlisted(val entry: WaitlistDomain) : WaitlistState()
}

/**
 * One waitlist entry: its id and the place in the queue.
 */
@Parcelize
data class WaitlistDomain(
    val id: Long,
    val position: Int,
) : Parcelable
