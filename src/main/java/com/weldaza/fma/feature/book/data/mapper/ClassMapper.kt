/*
 * Converts the backend's class data into the app's ClassEntity, and converts booking settings.
 * Times are parsed with their offset and moved into the location's zone, so the same instant is
 * shown as local time there. Remaining spaces are computed once and handed to every booking status
 * that carries a count. Booking status type strings that are not recognised fall back to Unknown
 * instead of failing.
 */
package com.weldaza.fma.feature.book.data.mapper

import com.lorrenor.consplat.data.ClassBookingSettingsData
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInfo
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.ClassResource
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.InstructorInfo
import com.weldaza.fma.feature.book.data.remote.model.BookingStatusDto
import com.weldaza.fma.feature.book.data.remote.model.ClassDto
import com.weldaza.fma.feature.book.domain.ClassBookingSettings
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * A stateless object: each call depends only on the data passed in.
 */
object ClassMapper {
    /** Times are read with their offset and shown in the location's time zone. */
    fun toClassEntity(dto: ClassDto): ClassEntity {
        // ZoneId.of throws for a time zone id it does not recognise, which fails the whole
        // mapping.
        val zone = ZoneId.of(dto.location.timeZone)
        // Never negative. For example, capacity 10 with 12 booked gives 0 instead of -2.
        val remaining = (dto.capacity - dto.bookedCount).coerceAtLeast(0)
        // A missing resource becomes id 0 with an empty name. A livestream link makes the class a
        // livestream, otherwise it is in person. The raw status id is kept next to the mapped
        // status.
        return ClassEntity(
            id = dto.id,
            programId = dto.programId,
            classTypeId = dto.classTypeId,
            classDescriptionId = dto.classDescriptionId,
            name = dto.name,
            description = dto.description,
            capacity = dto.capacity,
            location = with(dto.location) { ClassInfo(id, siteId, locationId, name, phone, zone) },
            dateTime = ClassDateTime.ScheduleDateTime(
                OffsetDateTime.parse(dto.startDateTime).atZoneSameInstant(zone),
                OffsetDateTime.parse(dto.endDateTime).atZoneSameInstant(zone),
            ),
            resource = dto.resource?.let { ClassResource(it.id, it.name) } ?: ClassResource(0, ""),
            instructor = dto.staff?.let {
                // The staff's substitute flag decides the instructor kind. A class with no staff
                // is Unassigned.
                if (it.isSubstitute) ClassInstructor.Substitute(InstructorInfo(it.id, it.name))
                else ClassInstructor.Primary(InstructorInfo(it.id, it.name))
            } ?: ClassInstructor.Unassigned,
            bookabilityState = dto.bookingStatus.toBookingStatus(remaining),
            originalBookabilityStatusId = dto.bookingStatus.statusId,
            prerequisiteNotes = dto.prerequisiteNotes,
            contentFormat = dto.livestreamLink?.let { ContentFormat.LorrenorLivestream(it) } ?: ContentFormat.InPerson,
            assistants = dto.assistants.map { ClassInstructor.Assistant(InstructorInfo(it.id, it.name)) },
        )
    }

    /**
     * The match is exact and case-sensitive, so "booked" falls to Unknown. Expired, Cancelled and
     * Unknown carry no remaining count.
     */
    private fun BookingStatusDto.toBookingStatus(remaining: Int): BookingStatus = when (type) {
        "Booked" -> BookingStatus.Booked(visitId, checkedIn, remaining)
        "Waitlisted" -> BookingStatus.Waitlisted(waitlistId, waitlistPosition, remaining)
        "Bookable" -> BookingStatus.Bookable(remaining)
        "BookablePaymentRequired" -> BookingStatus.BookablePaymentRequired(remaining)
        "Full" -> BookingStatus.Full(remaining)
        "NotBookable" -> BookingStatus.NotBookable(remaining)
        "OutsideWindow" -> BookingStatus.OutsideWindow(remaining)
        "Expired" -> BookingStatus.Expired
        "Cancelled" -> BookingStatus.Cancelled
        else -> BookingStatus.Unknown
    }
}

/**
 * A missing guestBookingEnabled value means guest booking is off.
 */
fun ClassBookingSettingsData.toClassBookingSettings() = ClassBookingSettings(isGuestBookingEnabled = guestBookingEnabled ?: false)
