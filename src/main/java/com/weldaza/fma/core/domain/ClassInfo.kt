/*
 * A class's location with a hand-written Parcelable. The zone is written as its id string and
 * rebuilt on read.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import java.time.ZoneId

/**
 * Where a class is held. Parcels its fields inline in constructor order.
 */
data class ClassInfo(
    val id: Long,
    val siteId: Int,
    val locationId: Int,
    val name: String,
    val phoneNumber: String,
    val timeZone: ZoneId,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(siteId)
        parcel.writeInt(locationId)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        // The zone is written as its id string, such as a region id or an offset like +02:00.
        parcel.writeString(timeZone.id)
    }

    companion object CREATOR : Parcelable.Creator<ClassInfo> {
        /**
         * ZoneId.of parses the id back and throws for an id it does not recognize. The !! reads
         * throw on a null string.
         */
        override fun createFromParcel(parcel: Parcel): ClassInfo = ClassInfo(
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            ZoneId.of(parcel.readString()!!),
        )

        override fun newArray(size: Int): Array<ClassInfo?> = arrayOfNulls(size)
    }
}
