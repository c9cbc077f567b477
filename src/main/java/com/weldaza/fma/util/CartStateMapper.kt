/*
 * Writes events into the device calendar through the calendar content provider, one insert per
 * event.
 */
package com.weldaza.fma.util

import android.app.Activity
import android.content.ContentValues
import android.provider.CalendarContract
import java.util.Date
import java.util.TimeZone

/** Adds booked items to the device calendar. */
object CartStateMapper {
    /**
     * Mutable holder for one event; only events with a start are written.
     */
    class EventBuilder {
        var title: String? = null
        var location: String? = null
        var start: Date? = null
        var end: Date? = null
    }

    /** Inserts each event with a start into [calendarId] (the first calendar when null). */
    fun addToCalendar(events: List<EventBuilder>, calendarId: Long?, activity: Activity?) {
        // With no activity nothing is written.
        val resolver = activity?.contentResolver ?: return
        // Without an id, the first row of the calendars query is used; no calendar or a null
        // cursor ends the call without inserting anything.
        val calendar = calendarId ?: resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return
        events.filter { it.start != null }.forEach { event ->
            resolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendar)
                put(CalendarContract.Events.TITLE, event.title)
                put(CalendarContract.Events.EVENT_LOCATION, event.location)
                put(CalendarContract.Events.DTSTART, event.start!!.time)
                // A missing end gives a zero-length event at the start; start is non-null here
                // because of the filter above.
                put(CalendarContract.Events.DTEND, (event.end ?: event.start)!!.time)
                // Times are epoch milliseconds, labelled with the device's default zone.
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            })
        }
    }
}
