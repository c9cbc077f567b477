/*
 * Wraps a visit's details as one of two Parcelable cases, appointment or class, so callers can
 * hold either under one type and branch on the subtype. Neither case writes a tag of its own. When
 * a case is written with Parcel.writeParcelable, as VisitEntity does, the recorded class name
 * picks the subclass whose CREATOR rebuilds it.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Visit details
 */
sealed class BookingItem : Parcelable {
    data class AppointmentItem(val appointmentDetails: AppointmentDetailsEntity) : BookingItem() {
        /**
         * Named CREATOR so the companion becomes the static CREATOR field Android looks up when
         * unparceling. createFromParcel reads with the Parcelize creator of the wrapped entity,
         * matching what writeToParcel below writes.
         */
        companion object CREATOR : Parcelable.Creator<AppointmentItem> {
            override fun createFromParcel(parcel: Parcel): AppointmentItem {
                return AppointmentItem(parcelableCreator<AppointmentDetailsEntity>().createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<AppointmentItem?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            appointmentDetails.writeToParcel(parcel, flags)
        }

        /**
         * Labels the output Appointment rather than the data-class default AppointmentItem.
         */
        override fun toString(): String {
            return "Appointment(appointmentDetails=$appointmentDetails)"
        }

    }

    data class ClassItem(val classDetails: ClassVisitDetailsEntity) : BookingItem() {
        companion object CREATOR : Parcelable.Creator<ClassItem> {
            override fun createFromParcel(parcel: Parcel): ClassItem {
                return ClassItem(parcelableCreator<ClassVisitDetailsEntity>().createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ClassItem?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            classDetails.writeToParcel(parcel, flags)
        }

        override fun toString(): String {
            // Labels the output Class rather than the data-class default ClassItem.
            return "Class(classDetails=$classDetails)"
        }

    }
}
