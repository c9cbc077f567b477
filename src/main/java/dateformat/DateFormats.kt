/*
 * Keeps the date format for web links in one place, as ISO local dates.
 */
package dateformat

import java.time.format.DateTimeFormatter

object DateFormats {
    /** The date in web links, e.g. 2026-03-05. */
    fun deepLinkDateFormatter(): DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
}
