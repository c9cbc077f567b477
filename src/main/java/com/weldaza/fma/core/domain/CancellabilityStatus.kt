/*
 * Closed set of three parcelable singleton states, so a when over them needs no else branch.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class CancellabilityStatus : Parcelable {
    @Parcelize
    object Allowed : CancellabilityStatus()

    @Parcelize
    object Restricted : CancellabilityStatus()

    @Parcelize
    object Locked : CancellabilityStatus()
}
