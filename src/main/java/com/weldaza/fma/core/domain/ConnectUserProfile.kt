/*
 * Holds a user's profile and moves it through Android Parcels by hand. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with matching types,
 * because a Parcel stores values without names. Adding, removing or reordering a field means
 * changing both.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import userprofile.UserProfileId
import java.time.LocalDate

data class ConnectUserProfile(
    val id: UserProfileId,
    val username: String,
    val firstName: String,
    val lastName: String,
    val address: String,
    val city: String,
    val state: String,
    val zip: String,
    val gender: String,
    val country: String,
    val marketingOptIn: Boolean,
    val mobilePhone: String,
    val profileImageUrl: String,
    val identityUserId: IdentityUserId,
    val corporationNames: List<String>,
    val birthDate: LocalDate
) : Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and toString.
     * The init block recomputes it from corporationNames every time an instance is built,
     * including on unparceling.
     */
    val hasCorporations: Boolean

    init {
        hasCorporations = corporationNames.isNotEmpty()
    }

    companion object CREATOR : Parcelable.Creator<ConnectUserProfile> {
        private val EMPTY = ConnectUserProfile(
            UserProfileId.empty(),
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            false,
            "",
            "",
            IdentityUserId.empty(),
            listOf(),
            LocalDate.MAX
        )

        /**
         * Each string is read with !!, which holds here because writeToParcel only writes non-null
         * String properties. A parcel holding a null in one of these slots would throw.
         */
        override fun createFromParcel(parcel: Parcel): ConnectUserProfile {
            return ConnectUserProfile(
                UserProfileId.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                IdentityUserId.createFromParcel(parcel),
                parcel.createStringArrayList()!!,
                parcel.readSerializable() as LocalDate
            )
        }

        override fun newArray(size: Int): Array<ConnectUserProfile?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id.writeToParcel(parcel, flags)
        parcel.writeString(username)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(zip)
        parcel.writeString(gender)
        parcel.writeString(country)
        // The flag goes out as 1 or 0, and createFromParcel reads any nonzero int back as true.
        parcel.writeInt(if (marketingOptIn) 1 else 0)
        parcel.writeString(mobilePhone)
        parcel.writeString(profileImageUrl)
        identityUserId.writeToParcel(parcel, flags)
        parcel.writeStringList(corporationNames)
        // LocalDate goes through Java serialization and is read back with readSerializable and a
        // cast to LocalDate.
        parcel.writeSerializable(birthDate)
    }
}
