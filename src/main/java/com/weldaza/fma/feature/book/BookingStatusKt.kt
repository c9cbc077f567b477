/*
 * Turns a class entity into display values: an optional booking status chip from its bookability
 * state, a date-time line with optional zone name, end time and duration, and a location line with
 * or without a distance. Each result is built from the entity's own fields and the default locale.
 */
package com.weldaza.fma.feature.book

import androidx.annotation.StringRes
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.utils.UiText
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.durationMinutes
import com.weldaza.fma.core.domain.durationText
import com.weldaza.fma.util.LocaleUtils
import datetime.LocationCategory
import datetime.TimeFormatting
import app.time.zoneNameIfNotSystem
import com.weldaza.fma.core.domain.zonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Builds a [BookingStatus] chip object for the [ClassEntity], or returns `null` when the
 * class's booking state has no chip.
 */
fun ClassEntity.bookingStatusChip(): BookingStatus? = buildStatusChipState()

/**
 * Builds a [UiText] object containing the location name and distance (in locale units),
 * or only the location name when no distance is available.
 */
fun ClassEntity.locationDistanceText(): UiText = buildLocationDistanceText()

private fun ClassEntity.buildStatusChipState(): BookingStatus? {
    // Only booked and waitlisted states produce a chip, so callers show no chip for any other
    // bookability state.
    return when (val status = bookabilityState) {
        is com.weldaza.fma.core.domain.BookingStatus.Booked -> {
            // A checked-in booking maps to Full, and a booking that is not checked in maps to
            // Closed.
            if (status.checkedIn) {
                BookingStatus.Full
            } else {
                BookingStatus.Closed
            }
        }
        is com.weldaza.fma.core.domain.BookingStatus.Waitlisted -> {
            BookingStatus.Waitlisted(status.waitlistPosition)
        }
        else -> null
    }
}

fun ClassEntity.classDateTimeText(
    showDuration: Boolean = true,
    dateTimeDurationFormatter: DateTimeFormatter = LocationCategory.defaultFormatter(),
    @StringRes dateTimeDurationFormatString: Int = R.string.normal_duration_format,
): UiText {
    // Date-only classes get a fixed string. Only scheduled classes fill the three format
    // arguments, which are start text, end time and duration.
    return when (val dateTimeValue = dateTime) {
        is ClassDateTime.DateOnlySchedule -> UiText.resource(R.string.class_date_only)
        is ClassDateTime.ScheduleDateTime -> {
            val zonedDateTime = dateTimeValue.zonedDateTime
            val startDateTime = TimeFormatting.formatZonedDateTime(
                zonedDateTime,
                dateTimeDurationFormatter,
                false,
            ).toString()
            // If the time formatter returns null, the end time becomes an empty string instead of
            // failing.
            val durationEndTime = TimeFormatting.formatLocalTime(
                dateTimeValue.end.toLocalTime(),
            ) ?: ""
            // When the class zone differs from the system zone, its name and a trailing space
            // follow the start text. Otherwise the start text is used alone.
            val dateTimeText = zoneNameIfNotSystem(zonedDateTime)?.let {
                "$startDateTime $it "
            } ?: startDateTime

            // Duration is left empty when it is turned off or when durationMinutes is zero or
            // negative.
            val durationText = if (showDuration && durationMinutes > 0) {
                durationText()
            } else {
                ""
            }
            UiText.resource(
                dateTimeDurationFormatString,
                dateTimeText,
                durationEndTime,
                durationText,
            )
        }
    }
}

private fun ClassEntity.buildLocationDistanceText(): UiText {
    // A blank distance string counts as missing and falls through to the name-only format.
    val distance = distanceInLocaleUnits?.takeIf { it.isNotBlank() }
    return if (distance != null) {
        val locale = Locale.getDefault()
        val isMetric = LocaleUtils.usesMetricSystem(locale)
        // The locale only picks the km or mi format. The distance string is passed through as
        // given.
        val resId = if (isMetric) {
            R.string.distance_km_format
        } else {
            R.string.distance_mi_format
        }
        UiText.resource(resId, location.name, distance)
    } else {
        UiText.resource(R.string.location_name_format, location.name)
    }
}
