/*
 * A string id made Parcelable by hand. writeToParcel stores the value, and the companion named
 * CREATOR reads it back, which is the name Android's Parcelable contract looks up.
 */
package userprofile

import android.os.Parcel
import android.os.Parcelable

/** The id of a user's profile on the account service. */
data class UserProfileId(val value: String) : Parcelable {
    override fun toString(): String = value

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<UserProfileId> {
        fun create(value: Any): UserProfileId = UserProfileId(value.toString())

        fun empty(): UserProfileId = UserProfileId("")

        /**
         * The !! throws if the parcel holds null here, which writeToParcel never writes.
         */
        override fun createFromParcel(parcel: Parcel): UserProfileId = UserProfileId(parcel.readString()!!)

        override fun newArray(size: Int): Array<UserProfileId?> = arrayOfNulls(size)
    }
}
