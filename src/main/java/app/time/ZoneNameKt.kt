package app.time

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

private val shortZoneNameFormatter = DateTimeFormatter.ofPattern("zzz")

/**
 * Formats this [ZonedDateTime] using a short-style time-zone name such as EST.
 */
fun ZonedDateTime.shortZoneName(): String = format(shortZoneNameFormatter)
