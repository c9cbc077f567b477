/*
 * ISO_LOCAL_DATE_TIME always prints the seconds and adds a fraction only when the nanoseconds are
 * non-zero.
 */
package formatting

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateFormats {
    /** A wall-clock date-time in ISO form, e.g. 2026-03-05T09:30:00. */
    fun formatDateTime(dateTime: LocalDateTime): String = dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
}
