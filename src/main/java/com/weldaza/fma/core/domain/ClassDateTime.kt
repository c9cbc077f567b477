/*
 * A class's timing, as either a whole date or a zoned start and end. The derived zone, value and
 * duration each branch on the case. Both cases parcel via Parcelize.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * When a class or visit takes place: a whole date, or a start and end instant.
 */
sealed class ClassDateTime : Parcelable {
    /** The zone of the start; the device's for a whole date. */
    val timeZone: ZoneId
        get() = (this as? ScheduleDateTime)?.start?.zone ?: ZoneId.systemDefault()

    /** Start to end; zero for a whole date. */
    /** The date, or the start with its zone. */
    val value: java.time.temporal.Temporal
        get() = when (this) {
            is DateOnlySchedule -> date
            is ScheduleDateTime -> start
        }

    /**
     * Computed as Duration.between(start, end). For example, 18:00 to 18:45 gives 45 minutes, and
     * an end before the start gives a negative duration.
     */
    val duration: Duration
        get() = (this as? ScheduleDateTime)?.let { Duration.between(it.start, it.end) } ?: Duration.ZERO

    @Parcelize
    data class DateOnlySchedule(val date: LocalDate) : ClassDateTime()

    @Parcelize
    data class ScheduleDateTime(val start: ZonedDateTime, val end: ZonedDateTime) : ClassDateTime() {
        /**
         * An alias of start; endTime likewise returns end.
         */
        val startTime: ZonedDateTime get() = start
        val endTime: ZonedDateTime get() = end
    }
}
