/*
 * Describes one booked visit, with its schedule, place, instructor, booking details and rating
 * load state, and packs it into Android Parcels. Two computed flags compare the current time with
 * the schedule. writeToParcel and createFromParcel must keep the same field order.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.mindbodyonline.domain.ProgramType
import java.time.ZonedDateTime

data class VisitEntity(
    val programType: ProgramType,
    val name: String,
    val description: String,
    val siteVisitId: Long,
    val dateTime: ClassDateTime,
    val location: ClassInfo,
    val staffState: ClassInstructor,
    val maskStaff: Boolean,
    val details: BookingItem,
    var ratingState: LoadState
) : Parcelable {

    /**
     * Date-only schedules carry no end time, so they never count as ended. Timed ones count as
     * ended once the current time is after endTime. Both branches are needed because the when is
     * used as a value.
     */
    val isEnded: Boolean
        get() = when (dateTime) {
            is ClassDateTime.DateOnlySchedule -> {
                false
            }
            is ClassDateTime.ScheduleDateTime -> {
                ZonedDateTime.now().isAfter(dateTime.endTime)
            }
        }

    // Check-in opens 60 minutes before the start time
    val isCheckInAvailable: Boolean
        get() = when (dateTime) {
            is ClassDateTime.ScheduleDateTime -> {
                // Example: a 10:00 start gives true from just after 9:00. It stays true after the
                // visit ends, since there is no upper bound.
                ZonedDateTime.now().isAfter(dateTime.startTime.minusMinutes(60))
            }
            is ClassDateTime.DateOnlySchedule -> {
                false
            }
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored by its constant name and restored with valueOf, which throws if that
        // name no longer exists.
        parcel.writeString(programType.name)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeLong(siteVisitId)
        // writeParcelable records the concrete class name, so dateTime, staffState, details and
        // ratingState come back as the right subtype. location is written inline instead and is
        // read straight through ClassInfo.createFromParcel.
        parcel.writeParcelable(dateTime, flags)
        location.writeToParcel(parcel, flags)
        parcel.writeParcelable(staffState, flags)
        parcel.writeInt(if (maskStaff) 1 else 0)
        parcel.writeParcelable(details, flags)
        parcel.writeParcelable(ratingState,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitEntity> {
        override fun createFromParcel(parcel: Parcel): VisitEntity {
            // Each readParcelable resolves classes through VisitEntity's class loader, and its !!
            // throws if a null was written.
            return VisitEntity(
                programType = ProgramType.valueOf(parcel.readString()!!),
                name = parcel.readString()!!,
                description = parcel.readString()!!,
                siteVisitId = parcel.readLong(),
                dateTime = parcel.readParcelable(VisitEntity::class.java.classLoader)!!,
                location = ClassInfo.createFromParcel(parcel),
                staffState = parcel.readParcelable(VisitEntity::class.java.classLoader)!!,
                maskStaff = parcel.readInt() != 0,
                details = parcel.readParcelable(VisitEntity::class.java.classLoader)!!,
                ratingState = parcel.readParcelable(VisitEntity::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<VisitEntity?> {
            return arrayOfNulls(size)
        }
    }
}
