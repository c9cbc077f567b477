/*
 * Wrappers over java.text and java.time parsing that return null instead of throwing, plus a
 * null-safe emptiness check that Java can call statically.
 */
package com.weldaza.fma.feature.common.text

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/** Parsing of date strings; each answers null for text it cannot read. */
object StringUtils {
    /**
     * Locale.US keeps month and day names readable whatever the device language. A new
     * SimpleDateFormat per call keeps its mutable parse state unshared.
     */
    fun parseDate(text: String, pattern: String): Date? =
        runCatching { SimpleDateFormat(pattern, Locale.US).parse(text) }.getOrNull()

    fun parseLocalDateTime(text: String, formatter: DateTimeFormatter): LocalDateTime? =
        runCatching { LocalDateTime.parse(text, formatter) }.getOrNull()

    fun parseLocalDate(text: String, formatter: DateTimeFormatter): LocalDate? =
        runCatching { LocalDate.parse(text, formatter) }.getOrNull()

    /**
     * Succeeds only when the formatter reads a zone or offset from the text.
     */
    fun parseZonedDateTime(text: String, formatter: DateTimeFormatter): ZonedDateTime? =
        runCatching { ZonedDateTime.parse(text, formatter) }.getOrNull()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}
