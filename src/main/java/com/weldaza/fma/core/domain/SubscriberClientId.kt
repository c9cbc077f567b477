/*
 * Wraps a client id as text and parcels it as a single string, so it can travel in Android
 * bundles. The companion doubles as the Parcelable CREATOR and also builds ids from any value.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

/** The id of a client record on one site. */
data class SubscriberClientId(val value: String) : Parcelable {
    constructor(value: Number) : this(value.toString())

    override fun toString(): String = value

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<SubscriberClientId> {
        /**
         * of and from use the value's toString, so 42 and "42" give equal ids.
         */
        fun of(value: Any): SubscriberClientId = SubscriberClientId(value.toString())

        fun from(value: Any): SubscriberClientId = SubscriberClientId(value.toString())

        /** A missing id gives an empty string. */
        fun asString(id: SubscriberClientId?): String = id?.value.orEmpty()

        /**
         * Reading expects the non-null string that writeToParcel wrote; a null read throws.
         */
        override fun createFromParcel(parcel: Parcel): SubscriberClientId = SubscriberClientId(parcel.readString()!!)

        override fun newArray(size: Int): Array<SubscriberClientId?> = arrayOfNulls(size)
    }
}
