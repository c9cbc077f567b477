package com.weldaza.fma.feature.book

import com.weldaza.fma.core.domain.UserCalendarEntity

internal class CalendarListHandler(private val fragment: ClassDetailFragment): (List<UserCalendarEntity>) -> Unit {
    /**
     * Only exactly one calendar is added directly. An empty list goes to chooseCalendar like a
     * list of several, so the chooser must handle zero entries.
     */
    override fun invoke(calendars: List<UserCalendarEntity>) {
        when {
            // If there's one device calendar account, sync to that calendar store.
            // Else, if there are multiple phone calendar accounts, then call the screen
            // to allow the user to select which account to sync to.
            calendars.size == 1 -> fragment.addToCalendar(calendars.first().id)
            else -> fragment.chooseCalendar(calendars)
        }
    }

}
