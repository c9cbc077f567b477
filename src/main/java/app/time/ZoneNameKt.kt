package app.time

import java.time.ZonedDateTime

/**
 * Formats this [ZonedDateTime] using a short-style time-zone name such as EST.
 */
fun ZonedDateTime.shortZoneName(): String = format(shortZoneNameFormatter)
