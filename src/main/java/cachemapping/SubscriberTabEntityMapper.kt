/*
 * Rebuilds a network SubscriberTab from a cached row, passing fields in constructor order. It then
 * reuses toTabType, so cached and fresh tabs map the same way.
 */
package cachemapping

import app.mapping.toTabType
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.domain.Tab

/** Cached tab rows become tabs by the same flag rules as network tabs. */
object SubscriberTabEntityMapper {
    fun toTab(entity: SubscriberTabEntity): Tab = with(entity) {
        SubscriberTab(tabId, consumerModeName, sortOrder, isReservation, isEnrollment, isAppointment, typeGroupIds, tabData)
            .toTabType()
    }
}
