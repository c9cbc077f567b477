package com.weldaza.fma.feature.book

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger

/**
 * Logs the add-to-calendar action under the class detail screen, then asks the fragment to add the
 * class to a device calendar.
 */
internal class AddToCalendarAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEvent(
            AnalyticsEvents.ScreenNames.classDetail(),
            AnalyticsEvents.ActionNames.addToCalendar()
        )
        fragment.requestAddToCalendar()
    }
}
