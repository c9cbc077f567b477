/*
 * Models for appointment booking that are passed between screens as Parcelables. Staff,
 * BookableTime and ScheduleItem use @Parcelize, while Location writes and reads its parcel by
 * hand. Location's write and read orders must therefore stay identical.
 */
package com.weldaza.fma.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.time.LocalDateTime

/** A staff member offering appointments; [standardId] is the cart's id for them. */
@Parcelize
data class Staff(
    val id: Long,
    val name: String,
    val standardId: String? = null,
) : Parcelable

/** A business location: [id] within site [siteId], with the zone its times are kept in. */
data class Location(
    val id: Long? = null,
    val siteId: Int? = null,
    val name: String? = null,
    val address: String? = null,
    val timeZoneId: String? = null,
    val standardId: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * writeValue keeps null for the two numbers; the four strings follow in the order
     * createFromParcel reads them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeValue(id)
        out.writeValue(siteId)
        listOf(name, address, timeZoneId, standardId).forEach(out::writeString)
    }

    /**
     * Android finds a Parcelable's creator through the static CREATOR field, which this named
     * companion provides.
     */
    companion object CREATOR : Parcelable.Creator<Location> {
        /**
         * readValue needs a class loader and returns a boxed value or null, cast back to the
         * nullable types.
         */
        override fun createFromParcel(parcel: Parcel) = Location(
            parcel.readValue(Long::class.java.classLoader) as Long?,
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<Location>(size)
    }
}

/** One bookable start time of a range. */
@Parcelize
data class BookableTime(val dateTime: LocalDateTime) : Parcelable

/**
 * A staff member's free range for an appointment type: from [localStartDateTime] to
 * [localEndDateTime] in the location's zone.
 */
@Parcelize
data class ScheduleItem(
    val id: Int? = null,
    val sessionType: SessionType? = null,
    val location: Location? = null,
    val staff: Staff? = null,
    val staffDuration: Int? = null,
    val startDateTimeString: String? = null,
    val localStartDateTime: LocalDateTime? = null,
    val localEndDateTime: LocalDateTime? = null,
) : Parcelable {
    /**
     * Left out of the parcel, so it is null on the receiving side. Because it is declared in the
     * body, it is also outside equals, hashCode and copy.
     */
    @IgnoredOnParcel
    var bookableTimes: List<BookableTime>? = null
}
