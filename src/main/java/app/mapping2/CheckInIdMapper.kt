/*
 * Wraps a cached entity's assignable id as a subscriber check-in id.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.ClientAssignableIdEntity
import com.weldaza.fma.core.domain.SubscriberClientCheckInId

fun ClientAssignableIdEntity.toCheckInId(): SubscriberClientCheckInId =
    SubscriberClientCheckInId.of(assignableId)
