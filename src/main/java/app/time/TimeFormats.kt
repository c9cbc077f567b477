/*
 * Formats schedule dates and times in localized styles. AppLocale supplies the JVM default locale
 * for callers of the first two methods. formatShort takes no locale and uses the formatter's
 * default format locale.
 */
package app.time

import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** The app's locale for dates and times. */
object AppLocale {
    fun getLocale(): Locale = Locale.getDefault()
}

/** Dates and times as the schedule shows them. */
object TimeFormats {
    fun formatDate(date: LocalDate, locale: Locale): String? =
        date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale))

    fun formatDateTime(dateTime: ZonedDateTime, locale: Locale): String? =
        dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(locale))

    /**
     * When showDate is true the result is a short date with a time; otherwise it is the short time
     * alone.
     */
    fun formatShort(dateTime: ZonedDateTime, showDate: Boolean): String? = dateTime.format(
        if (showDate) DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT) else DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT),
    )
}
