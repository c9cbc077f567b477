/*
 * Wraps the identity id as text and parcels it as a single string. The companion serves as the
 * CREATOR and also builds ids, including one whose value is empty.
 */
package com.weldaza.fma.feature.authentication.domain

import android.os.Parcel
import android.os.Parcelable

/** The id of a signed-in person's identity, the account behind each business profile. */
data class IdentityUserId(val value: String) : Parcelable {
    override fun toString(): String = value

    fun asString(): String = value

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<IdentityUserId> {
        fun of(value: String): IdentityUserId = IdentityUserId(value)

        fun empty(): IdentityUserId = IdentityUserId("")

        /**
         * A null read throws, since the value is written as a non-null string.
         */
        override fun createFromParcel(parcel: Parcel): IdentityUserId = IdentityUserId(parcel.readString()!!)

        override fun newArray(size: Int): Array<IdentityUserId?> = arrayOfNulls(size)
    }
}
