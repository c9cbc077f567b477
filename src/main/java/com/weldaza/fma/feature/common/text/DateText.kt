/*
 * Turns date text into java.time values. One function tries several formats and throws when all
 * fail; the other places the result in a zone and answers null on failure.
 */
package com.weldaza.fma.feature.common.text

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/** The date in this text, read with the first of [formatters] that accepts it; throws when none does. */
fun String.toLocalDate(vararg formatters: DateTimeFormatter): LocalDate {
    // Keeps the latest parse error, so when every formatter rejects the text the last failure is
    // rethrown. When no formatters are given, a fresh exception at index 0 is thrown instead.
    var failure: DateTimeParseException? = null
    for (formatter in formatters) {
        try {
            return LocalDate.parse(this, formatter)
        } catch (e: DateTimeParseException) {
            failure = e
        }
    }
    throw failure ?: DateTimeParseException("no formatter", this, 0)
}

/** This local date-time text placed in [zoneId] (the device's zone when null), or null when it can't be read. */
fun String.toZonedDateTime(formatter: DateTimeFormatter, zoneId: String?): ZonedDateTime? = try {
    // A zone id that ZoneId.of cannot read also ends in null.
    LocalDateTime.parse(this, formatter).atZone(zoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault())
} catch (e: Exception) {
    null
}
