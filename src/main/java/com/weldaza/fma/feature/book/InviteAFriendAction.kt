/*
 * Click handler that logs an invite-a-friend click for the class detail screen, then starts the
 * invite through the header view model.
 */
package com.weldaza.fma.feature.book

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger

internal class InviteAFriendAction(private val fragment: ClassDetailFragment) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logClick(
            AnalyticsEvents.ScreenNames.classDetail(),
            AnalyticsEvents.ActionNames.inviteAFriend()
        )
        fragment.viewModelOf().headerViewModel.inviteAFriend()
    }
}
