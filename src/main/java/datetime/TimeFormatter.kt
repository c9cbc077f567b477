/*
 * Formats booking times in the locale's medium date and short time styles, wrapping each call so
 * that a formatting error yields null. TimeZones supplies the device zone.
 */
package datetime

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The zone the app shows times in: the device's. */
object TimeZones {
    fun current(): ZoneId = ZoneId.systemDefault()
}

/** Booking times written in the locale's medium date and short time styles; null if they cannot be written. */
object TimeFormatter {
    /**
     * Built once with the default locale of that moment. A later locale change does not reach
     * formatDate or formatTime, whereas formatDateTime builds its formatter on each call.
     */
    private val date = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    private val time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    fun formatDateTime(dateTime: ZonedDateTime, zone: ZoneId): String? =
        runCatching { dateTime.withZoneSameInstant(zone).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)) }.getOrNull()

    fun formatDate(day: LocalDate, zone: ZoneId): String? = runCatching { day.atStartOfDay(zone).format(date) }.getOrNull()

    fun formatDate(dateTime: LocalDateTime): String? = runCatching { dateTime.format(date) }.getOrNull()

    fun formatTime(dateTime: LocalDateTime, zone: ZoneId): String? = runCatching { dateTime.atZone(zone).format(time) }.getOrNull()
}
