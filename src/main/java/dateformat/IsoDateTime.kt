package dateformat

import java.time.format.DateTimeFormatter

/** Local date-times as the appointment services take them, e.g. 2026-03-05T00:00:00. */
val isoDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
