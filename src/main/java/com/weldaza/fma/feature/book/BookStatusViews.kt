// Book-area pieces the home modules use (in the book area's packages); the class screen's helper may hold the same.
@file:JvmName("BookStatusViews")
package com.weldaza.fma.feature.book

import android.widget.TextView
import androidx.core.view.isVisible
import com.weldaza.fma.R

/** The label text of a booking status, or null when it has none. */
private fun BookingStatus.labelRes(): Pair<Int, Int?>? = when (this) {
    BookingStatus.Closed -> R.string.home_status_closed to null
    BookingStatus.Full -> R.string.home_status_full to null
    is BookingStatus.Waitlisted -> R.string.home_status_waitlisted to waitlistPosition
    else -> null
}

/** Shows [status] in [label]; a status with no label hides it. */
fun bindBookingStatus(label: TextView, status: BookingStatus) {
    val res = status.labelRes()
    label.isVisible = res != null
    if (res != null) label.text = res.second?.let { label.context.getString(res.first, it) } ?: label.context.getString(res.first)
}
