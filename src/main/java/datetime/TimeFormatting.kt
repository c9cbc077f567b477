package datetime

import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** How class times are written for a location. */
object LocationCategory {
    /** Day, date and start time, e.g. "Mon 5 Mar, 07:00" in the device's locale. */
    fun defaultFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM, HH:mm")
}

object TimeFormatting {
    /** A time in its own zone, or converted to the device's zone when [inSystemZone]. */
    fun formatZonedDateTime(dateTime: ZonedDateTime, formatter: DateTimeFormatter, inSystemZone: Boolean): CharSequence =
        (if (inSystemZone) dateTime.withZoneSameInstant(ZoneId.systemDefault()) else dateTime).format(formatter)

    /** A wall-clock time in the locale's short style; null if it cannot be written. */
    fun formatLocalTime(time: LocalTime): String? =
        runCatching { time.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)) }.getOrNull()
}
