/*
 * Converts a LocalDateTime to a java.util.Date by placing it in a zone, which is the system
 * default unless one is given.
 */
package app.util.time

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

fun LocalDateTime.toDate(zoneId: ZoneId = ZoneId.systemDefault()): Date {
    return Date.from(this.atZone(zoneId).toInstant())
}
