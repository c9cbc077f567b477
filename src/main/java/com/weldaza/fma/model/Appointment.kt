package com.weldaza.fma.model

import android.os.Parcel
import android.os.Parcelable
import annotations.DateProperty
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.common.text.StringUtils
import formats.DateFormats
import java.io.Serializable
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

data class Appointment(
    val action: String? = null,
    val appointmentID: Long? = null,
    val status: String? = null,
    val startDateTimeString: String? = null,
    val endDateTimeString: String? = null,
    val notes: String? = null,
    val staffRequested: Boolean = false,
    val firstAppointment: Boolean = false,
    val program: Program? = null,
    val sessionType: SessionType? = null,
    val location: Location? = null,
    val staff: Staff? = null,
    val client: SubscriberClientId? = null,
    val messages: List<String> = emptyList(),
    val numAddOns: Int? = null
) : Serializable, Parcelable {

    /**
     * Parsed once when the object is built, and parsed again from the same string after
     * unparcelling, since only the string is written to the parcel. It is not part of equals,
     * hashCode or copy, because those use only the constructor properties.
     */
    @DateProperty
    val startDateTime: Date? = startDateTimeString?.let {
        StringUtils.parseDate(it, DateFormats.ISO_DATETIME_FORMAT)
    }

    // Falls back to the start time plus the session type's default length in minutes
    @DateProperty
    val endDateTime: Date? = endDateTimeString?.let {
        // Property initializers run in declaration order, so startDateTime is already set when
        // this fallback reads it. If the declarations were swapped, the fallback would always see
        // null.
        StringUtils.parseDate(it, DateFormats.ISO_DATETIME_FORMAT)
    } ?: sessionType?.defaultTimeLength?.let { tl -> 
        startDateTime?.let { sdt ->
            with(Calendar.getInstance()) {
                // Example: a start of 10:00 with a defaultTimeLength of 45 gives an end of 10:45.
                // The Calendar uses the default time zone.
                time = sdt
                add(Calendar.MINUTE, tl.toInt())
                time
            }
        } 
    }

    /**
     * This is a zone-less twin of startDateTime, read with the standard ISO_DATE_TIME formatter
     * rather than the formatter from DateFormats.
     */
    val localStartDateTime: LocalDateTime? = startDateTimeString?.let {
            StringUtils.parseLocalDateTime(it, DateTimeFormatter.ISO_DATE_TIME)
    }
    /**
     * This uses the same fallback as endDateTime, so localStartDateTime must be declared above it.
     */
    val localEndDateTime: LocalDateTime? = endDateTimeString?.let {
        StringUtils.parseLocalDateTime(it, DateTimeFormatter.ISO_DATE_TIME)
    } ?: sessionType?.defaultTimeLength?.let { tl ->
        localStartDateTime?.plusMinutes(tl.toInt().toLong())
    }

    /**
     * A null or unrecognised action makes all four of these flags false.
     */
    val isActionAdded: Boolean
        get() = ACTION_BOOKED == action

    val isActionUpdated: Boolean
        get() = ACTION_UPDATED == action

    val isActionFailed: Boolean
        get() = ACTION_FAILED == action

    val isActionNone: Boolean
        get() = ACTION_NONE == action

    /**
     * Every field is nullable so callers can set only what they have.
     */
    class Builder(
        var action: String? = null,
        var appointmentID: Long? = null,
        var status: String? = null,
        var startDateTimeString: String? = null,
        var endDateTimeString: String? = null,
        var notes: String? = null,
        var staffRequested: Boolean? = null,
        var firstAppointment: Boolean? = null,
        var program: Program? = null,
        var sessionType: SessionType? = null,
        var location: Location? = null,
        var staff: Staff? = null,
        var client: SubscriberClientId? = null,
        var messages: List<String>? = null,
        var numAddOns: Int? = null
    ) {
        /**
         * A staffRequested or firstAppointment left null becomes false, and a null messages list
         * becomes an empty list, matching the constructor defaults.
         */
        fun build(): Appointment {
            return Appointment(
                action = action,
                appointmentID = appointmentID,
                status = status,
                startDateTimeString = startDateTimeString,
                endDateTimeString = endDateTimeString,
                notes = notes,
                staffRequested = staffRequested == true,
                firstAppointment = firstAppointment == true,
                program = program,
                sessionType = sessionType,
                location = location,
                staff = staff,
                client = client,
                messages = messages ?: emptyList(),
                numAddOns = numAddOns
            )
        }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel field for field.
     * Any reordering or added field on one side shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(action)
        // A 0/1 presence int comes before each nullable primitive or directly written object, so
        // the reader knows whether a value follows.
        if (appointmentID == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(appointmentID)
        }
        out.writeString(status)
        out.writeString(startDateTimeString)
        out.writeString(endDateTimeString)
        out.writeString(notes)
        out.writeInt(if (staffRequested) 1 else 0)
        out.writeInt(if (firstAppointment) 1 else 0)
        // Program travels as a Serializable. SessionType and staff go through writeParcelable,
        // which records the class and handles null itself, so they need no presence flag.
        out.writeSerializable(program)
        out.writeParcelable(sessionType, flags)

        if (location == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Location and client write their own fields inline without a class name, so the flag
            // is what tells the reader whether to call their CREATOR.
            location.writeToParcel(out, flags)
        }
        out.writeParcelable(staff, flags)
        if (client == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            client.writeToParcel(out, flags)
        }
        // messages is non-null, so a list is always written, which is why the reader can assert a
        // non-null result.
        out.writeStringList(messages)
        if (numAddOns == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(numAddOns)
        }
    }

    class Creator : Parcelable.Creator<Appointment> {
        /**
         * The derived date fields are not read from the parcel. They are rebuilt by the
         * constructor from the date strings and sessionType.
         */
        override fun createFromParcel(parcel: Parcel): Appointment {
            return Appointment(
                action = parcel.readString(),
                appointmentID = if (parcel.readInt() == 0) null else parcel.readLong(),
                status = parcel.readString(),
                startDateTimeString = parcel.readString(),
                endDateTimeString = parcel.readString(),
                notes = parcel.readString(),
                staffRequested = parcel.readInt() != 0,
                firstAppointment = parcel.readInt() != 0,
                program = parcel.readSerializable() as Program?,
                sessionType = parcel.readParcelable(Appointment::class.java.classLoader),
                location = if (parcel.readInt() == 0) null else Location.CREATOR.createFromParcel(parcel),
                staff = parcel.readParcelable(Appointment::class.java.classLoader),
                client = if (parcel.readInt() == 0) null else SubscriberClientId.CREATOR.createFromParcel(parcel),
                messages = parcel.createStringArrayList()!!,
                numAddOns = if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<Appointment?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Appointment Action
        private const val ACTION_BOOKED = "Booked"
        private const val ACTION_UPDATED = "Updated"
        private const val ACTION_FAILED = "Failed"
        private const val ACTION_NONE = "None"

        @JvmField
        val CREATOR: Parcelable.Creator<Appointment> = Creator()
    }
}
