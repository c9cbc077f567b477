/*
 * Watches a custom tab opened from class detail so the view model can react when the tab is
 * hidden.
 */
package com.weldaza.fma.feature.book

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback

internal class TabNavigationCallback(
    private val fragment: ClassDetailFragment
) : CustomTabsCallback() {
    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        super.onNavigationEvent(navigationEvent, extras)
        // Only TAB_HIDDEN calls onTabNavigation with the site, class and location IDs from the
        // fragment's arguments; other events reach only the base class.
        if (navigationEvent == CustomTabsCallback.TAB_HIDDEN)
            fragment.viewModelOf().onTabNavigation(
                fragment.argsOf().siteId,
                fragment.argsOf().classId,
                fragment.argsOf().locationId
            )
    }
}
