/*
 * Reads and writes the device calendar through the Android Calendar provider. GetUserCalendars
 * lists the calendars that can take new events. AddClassesToCalendar inserts one event per timed
 * class into a chosen calendar id from that list. Both switch to the IO dispatcher because
 * ContentResolver calls block.
 */
package com.weldaza.fma.feature.book.domain.interactor

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.CalendarContract
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UserCalendarEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's writable calendars (needs the calendar permissions). */
class GetUserCalendars(private val contentResolver: ContentResolver) {
    suspend operator fun invoke(): List<UserCalendarEntity> = withContext(Dispatchers.IO) {
        val calendars = mutableListOf<UserCalendarEntity>()
        // The selection keeps calendars at contributor access or higher, which leaves out
        // read-only and free/busy-only calendars. A null cursor yields an empty list rather than
        // an error.
        contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ${CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}",
            null,
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) calendars += UserCalendarEntity(cursor.getLong(0), cursor.getString(1).orEmpty())
        }
        calendars
    }
}

/** Writes timed classes into a device calendar; answers the new event ids. */
class AddClassesToCalendar(private val contentResolver: ContentResolver) {
    suspend operator fun invoke(calendarId: Long, classes: List<ClassEntity>): List<Long> = withContext(Dispatchers.IO) {
        classes.mapNotNull { classEntity ->
            val time = classEntity.dateTime as? ClassDateTime.ScheduleDateTime ?: return@mapNotNull null
            val values = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, classEntity.name)
                put(CalendarContract.Events.EVENT_LOCATION, classEntity.location.name)
                // DTSTART and DTEND are absolute epoch milliseconds. The time zone written below
                // affects only how the calendar displays them.
                put(CalendarContract.Events.DTSTART, time.start.toInstant().toEpochMilli())
                put(CalendarContract.Events.DTEND, time.end.toInstant().toEpochMilli())
                put(CalendarContract.Events.EVENT_TIMEZONE, time.start.zone.id)
            }
            // The inserted row's URI ends in the new event id. A failed insert or a non-numeric
            // segment drops that class from the result.
            contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment?.toLongOrNull()
        }
    }
}
