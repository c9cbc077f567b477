/*
 * A visit review as a hand-written Parcelable. writeToParcel and createFromParcel must list the
 * fields in the same order and with the same types.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

/** A client's review of one visit: [id] is the visit's site visit id. */
data class ClassDetailsEntity(
    val id: Long,
    val reviewId: Long,
    val rating: Int,
    val text: String,
    val className: String,
    val date: String,
    val siteId: Long,
    val locationId: Int,
) : Parcelable {
    /**
     * No file descriptors are parceled, so this returns 0.
     */
    override fun describeContents(): Int = 0

    /**
     * The order here must match createFromParcel exactly. Swapping two writes of the same type
     * silently swaps their values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(reviewId)
        parcel.writeInt(rating)
        parcel.writeString(text)
        parcel.writeString(className)
        parcel.writeString(date)
        parcel.writeLong(siteId)
        parcel.writeInt(locationId)
    }

    companion object CREATOR : Parcelable.Creator<ClassDetailsEntity> {
        /**
         * The string reads assert non-null. That holds because the three text fields are non-null
         * Strings when written.
         */
        override fun createFromParcel(parcel: Parcel) = ClassDetailsEntity(
            parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readLong(), parcel.readInt(),
        )

        override fun newArray(size: Int): Array<ClassDetailsEntity?> = arrayOfNulls(size)
    }
}
