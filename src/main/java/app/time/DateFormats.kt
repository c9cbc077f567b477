/*
 * Both are ISO local formats with no zone or offset; the date-time form puts a T between date and
 * time.
 */
package app.time

import java.time.format.DateTimeFormatter

/** The date formats of the connect API: a plain date, or a date with a time. */
object DateFormats {
    val dateFormat: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    val timeFormat: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
}
