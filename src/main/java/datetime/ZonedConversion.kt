/*
 * Reads a start time as a zoned date-time, trying the offset form before the local form.
 */
package datetime

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * A start time in the zone [zoneId]: text with an offset (or Z) is the same instant moved to the zone; text without
 * one is already the zone's wall-clock time. Null when the text or the zone cannot be read.
 */
fun convertStringToZonedDatetime(text: String, zoneId: String): ZonedDateTime? = runCatching {
    val zone = ZoneId.of(zoneId)
    // Text ending in Z at 12:00, read for a zone five hours behind, gives 07:00 there; the same
    // text with no offset keeps 12:00.
    runCatching { OffsetDateTime.parse(text).atZoneSameInstant(zone) }.getOrNull()
        ?: LocalDateTime.parse(text).atZone(zone)
}.getOrNull()
