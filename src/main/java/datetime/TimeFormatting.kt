/*
 * Writes class start times. startText keeps a scheduled start in its own zone and formats it as
 * weekday, day, month and short time. A date-only schedule is written as its date text.
 * defaultFormatter builds a new formatter, in the current default locale, on every call.
 */
package datetime

import com.weldaza.fma.core.domain.ClassDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle

/** How class times are written for a location. */
object LocationCategory {
    /** Day, date and start time, e.g. "Mon 5 Mar, 7:00 AM": the time in the locale's short style, as [TimeFormatting.formatLocalTime]. */
    fun defaultFormatter(): DateTimeFormatter =
        DateTimeFormatterBuilder().appendPattern("EEE d MMM, ").appendLocalized(null, FormatStyle.SHORT).toFormatter()
}

/**
 * With inSystemZone, 07:00 at offset +01:00 shows as 06:00 on a device at UTC; without it, 07:00
 * stays as it is.
 */
object TimeFormatting {
    /** A time in its own zone, or converted to the device's zone when [inSystemZone]. */
    fun formatZonedDateTime(dateTime: ZonedDateTime, formatter: DateTimeFormatter, inSystemZone: Boolean): CharSequence =
        (if (inSystemZone) dateTime.withZoneSameInstant(ZoneId.systemDefault()) else dateTime).format(formatter)

    /** A wall-clock time in the locale's short style; null if it cannot be written. */
    fun formatLocalTime(time: LocalTime): String? =
        runCatching { time.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)) }.getOrNull()
}

/** A class's start as the class screen writes it: in the location's time, in the class time style; a whole date as it is. */
fun ClassDateTime.startText(): String = when (this) {
    is ClassDateTime.ScheduleDateTime -> TimeFormatting.formatZonedDateTime(start, LocationCategory.defaultFormatter(), false).toString()
    is ClassDateTime.DateOnlySchedule -> date.toString()
}
