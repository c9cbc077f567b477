/*
 * Supplies the formatters the appointment summary uses and applies one to a date; each call builds
 * a new formatter.
 */
package timeformat

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Date and time formats of the appointment summary, in the device's locale. */
object TimeFormatters {
    /**
     * Short day name, unpadded day number and short month name, with names in the default locale.
     */
    fun shortDayMonthDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM")
    fun shortTimeFormatter(): DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    /** How the cart writes a pass's expiry date. */
    fun dateFormatter(): DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    fun localDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
}

object DateFormatting {
    fun formatLocalDate(date: LocalDate, formatter: DateTimeFormatter): String = date.format(formatter)
}
