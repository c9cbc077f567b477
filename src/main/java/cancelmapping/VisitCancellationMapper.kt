/*
 * Maps a visit to the cancellation state the class screen offers, by reading the cancellability
 * status in its class details; a null visit or any booking that is not a class item maps to null.
 */
package cancelmapping

import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.CancellabilityStatus
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState

/** A class visit's cancellability as the class screen offers it; null when the visit is not a class visit. */
object VisitCancellationMapper {
    fun map(visit: VisitEntity?): VisitCancellationState? =
        when ((visit?.details as? BookingItem.ClassItem)?.classDetails?.cancellabilityStatus) {
            CancellabilityStatus.Allowed -> VisitCancellationState.EARLY_CANCELLABLE
            CancellabilityStatus.Restricted -> VisitCancellationState.LATE_CANCELLABLE
            CancellabilityStatus.Locked -> VisitCancellationState.NOT_CANCELLABLE
            // Reached when the visit is null, is not a class item, or has no class details or
            // status.
            null -> null
        }
}
