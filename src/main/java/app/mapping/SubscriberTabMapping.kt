/*
 * Converts a remote SubscriberTab in one of two ways: into a SubscriberTabEntity tied to a site
 * for caching, or into a Tab variant chosen by its type flags.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.domain.Tab

internal fun SubscriberTab.toTabEntity(siteId: Long): SubscriberTabEntity {
    return SubscriberTabEntity(
        tabId = this.tabId,
        consumerModeName = this.name,
        sortOrder = this.sortOrder,
        isReservation = this.isReservation,
        isEnrollment = this.isEnrollment,
        isAppointment = this.isAppointment,
        typeGroupIds = this.groupIds,
        tabData = this.tabData,
        siteId = siteId
    )
}

internal fun SubscriberTab.toTabType(): Tab {
    // The flags are checked in order, so a tab marked both reservation and enrollment becomes
    // TabClasses. A tab with no flag set becomes a TabLink carrying tabData, or an empty string
    // when that is null.
    return when {
        // Null group ids become an empty list in each of the three booking variants.
        this.isReservation -> Tab.TabClasses(tabId, name, sortOrder, groupIds ?: emptyList())
        this.isEnrollment -> Tab.TabEnrollments(tabId, name, sortOrder, groupIds ?: emptyList())
        this.isAppointment -> Tab.TabAppointments(tabId, name, sortOrder, groupIds ?: emptyList())
        else -> Tab.TabLink(tabId, name, sortOrder, tabData ?: "")
    }
}
