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
}
