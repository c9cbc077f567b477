package com.weldaza.fma.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An appointment type, handed to the bookable-times screen. */
@Parcelize
data class SessionType(
    var id: Int = 0,
    var name: String? = null,
    var description: String? = null,
    var defaultTimeLength: Int? = null,
) : Parcelable
