package app.time

import com.weldaza.fma.feature.common.text.toLocalDate

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Input must carry an offset or zone; the result keeps the bracketed zone id.
 */
fun convertUtcToZone(utcDateTime: String, timeZoneId: String): String =
    ZonedDateTime.parse(utcDateTime)
        .withZoneSameInstant(ZoneId.of(timeZoneId))
        .format(DateTimeFormatter.ISO_ZONED_DATE_TIME)

/**
 * Local time gaps or overlaps are resolved by atZone's default rules before formatting.
 */
fun convertLocalToZone(dateTime: String, timeZoneId: String): String =
    LocalDateTime.parse(dateTime)
        .atZone(ZoneId.of(timeZoneId))
        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

fun utcToZoneDate(utcDateTime: String, timeZoneId: String): LocalDate {
    val formatter = DateTimeFormatter.ISO_ZONED_DATE_TIME
    val localZoned = ZonedDateTime.parse(utcDateTime)
        .withZoneSameInstant(ZoneId.of(timeZoneId))
    // Formatting and reparsing with the same formatter keeps the date as seen in the target zone.
    return formatter.format(localZoned).toLocalDate(formatter)
}

/**
 * Short zone name of [instant] in [zoneId] when it differs from the system offset, or null on any failure.
 */
fun formatInstantSafe(instant: Instant?, zoneId: String?): String? = try {
    // A null instant or zone id throws here and is caught, giving null.
    zoneNameIfNotSystem(ZonedDateTime.ofInstant(instant, ZoneId.of(zoneId)))
} catch (_: Exception) {
    null
}

/**
 * Short zone name of [dateTime] in [zoneId] when it differs from the system offset, or null on any failure.
 */
fun formatLocalDateTimeSafe(dateTime: LocalDateTime?, zoneId: String?): String? = try {
    zoneNameIfNotSystem(ZonedDateTime.of(dateTime, ZoneId.of(zoneId)))
} catch (_: Exception) {
    null
}

fun zoneNameIfNotSystem(zonedDateTime: ZonedDateTime?): String? {
    if (zonedDateTime == null) return null
    return try {
        // Compares offsets at the same instant; a zone sharing the device offset at that moment
        // shows no name even if its id differs.
        val showTz = zonedDateTime.offset != zonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).offset
        if (showTz) zonedDateTime.shortZoneName() else null
    } catch (_: Exception) {
        null
    }
}
