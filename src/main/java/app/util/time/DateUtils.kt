/*
 * Provides helpers that put a given calendar date onto a millisecond timestamp and extract its
 * hour and minute as a PlainTime, using the deprecated Date setters and the default Calendar.
 */
package app.util.time

import net.time4j.PlainTime
import java.util.Calendar
import java.util.Date

/**
 * Assign the [date]'s y-m-d to [this] timestamp in millis
 */
infix fun Long.withDateFrom(date: Date?): Date {
    return Date(this).also { d ->
        @Suppress("DEPRECATION")
        d.date = 1
        @Suppress("DEPRECATION")
        d.year = date?.year ?: 0
        @Suppress("DEPRECATION")
        d.month = date?.month ?: 0
        @Suppress("DEPRECATION")
        d.date = date?.date ?: 0
    }
}

/**
 * Reads hour and minute through a default-zone Calendar, so seconds and milliseconds are dropped.
 */
fun Date.toPlainTime(): PlainTime {
    val cal = Calendar.getInstance().also { it.time = this }
    return PlainTime.of(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
}
