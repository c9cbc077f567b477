package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * When a class or visit takes place: a whole date, or a start and end instant.
 */
sealed class ClassDateTime : Parcelable {
    @Parcelize
    data class DateOnlySchedule(val date: LocalDate) : ClassDateTime()

    @Parcelize
    data class ScheduleDateTime(val start: ZonedDateTime, val end: ZonedDateTime) : ClassDateTime() {
        val startTime: ZonedDateTime get() = start
        val endTime: ZonedDateTime get() = end
    }
}
