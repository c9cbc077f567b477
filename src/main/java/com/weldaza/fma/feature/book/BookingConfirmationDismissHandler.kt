/*
 * On dismissal of the booking dialog, logs a dismiss action for the class detail screen, then
 * refreshes the header view model of the fragment's class detail view model.
 */
package com.weldaza.fma.feature.book

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger

internal class BookingConfirmationDismissHandler(
    private val fragment: ClassDetailFragment
) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEvent(
            AnalyticsEvents.ScreenNames.classDetail(),
            AnalyticsEvents.ActionNames.dismiss()
        )
        ClassDetailFragment.viewModelOf(fragment).headerViewModel.refresh()
    }
}
