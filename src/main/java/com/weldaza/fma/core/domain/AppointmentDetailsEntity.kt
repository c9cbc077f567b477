/*
 * Holds an appointment's details as a Parcelable value, so it can pass through Android bundles.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppointmentDetailsEntity(
    val appointmentTypeId: Int,
    val visitDataId: Long,
    val cancellabilityStatus: CancellabilityStatus,
    val notes: String,
) : Parcelable
