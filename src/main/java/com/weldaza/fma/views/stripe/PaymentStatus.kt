/*
 * Wraps one of four end states in a parcelable so it can travel in an activity result extra.
 */
package com.weldaza.fma.views.stripe

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How a third-party web payment ended, as its page reports it. */
@Parcelize
data class PaymentStatus(val status: Status) : Parcelable {
    enum class Status { SUCCEEDED, FAILED, TIMED_OUT, CANCELED }
}
