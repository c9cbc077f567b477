/*
 * Share handler that logs a share event for the class detail screen, then asks the fragment to
 * share the class.
 */
package com.weldaza.fma.feature.book

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger

internal class ShareAction(
    private val fragment: ClassDetailFragment
) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEvent(
            AnalyticsEvents.ScreenNames.classDetail(),
            AnalyticsEvents.ActionNames.share()
        )
        fragment.shareClass()
    }
}
