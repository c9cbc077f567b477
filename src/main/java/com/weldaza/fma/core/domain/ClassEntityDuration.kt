package com.weldaza.fma.core.domain

import app.time.shortMinutesBetween
import java.time.Duration

/** Minutes from start to end; 0 for a date-only class. */
val ClassEntity.durationMinutes: Long
    get() = (dateTime as? ClassDateTime.ScheduleDateTime)?.let { Duration.between(it.start, it.end).toMinutes() } ?: 0

/** The length of a timed class, e.g. " · 45 min"; empty for a date-only class. */
fun ClassEntity.durationText(): String =
    (dateTime as? ClassDateTime.ScheduleDateTime)?.let { " · " + shortMinutesBetween(it.start, it.end) }.orEmpty()

/** The start of a timed class in the location's zone. */
val ClassDateTime.ScheduleDateTime.zonedDateTime get() = start
