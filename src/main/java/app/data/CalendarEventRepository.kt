package app.data

/**
 * Handles stored calendar events.
 */
interface CalendarEventRepository {

    /**
     * Retrieves the calendar event ids.
     */
    suspend fun getCalendarEventIds(): List<Long>

    /**
     * Deletes multiple calendar events.
     */
    suspend fun deleteCalendarEvents(ids: List<Long>)

    /**
     * Deletes a calendar event.
     */
    suspend fun deleteCalendarEvent(id: Long)
}
