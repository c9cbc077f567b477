// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SpotReservation(
    val spotId: String,
    val status: Status,
) : Parcelable {
    enum class Status { CONFIRMED, CANCELLED }

    /** The reservation's id. */
    fun f(): String = spotId

    /** The spot's label. */
    fun c(): String = spotId

    /** Whether it can still be cancelled on the day. */
    fun d(): Boolean = status == Status.CONFIRMED
}
