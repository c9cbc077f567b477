package com.weldaza.fma.feature.book

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger

/**
 * Logs the book action under the class detail screen, then calls the fragment's shareClass.
 */
internal class AddToCalendarAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEvent(
            AnalyticsEvents.ScreenNames.classDetail(),
            AnalyticsEvents.ActionNames.book()
        )
        fragment.shareClass()
    }
}
