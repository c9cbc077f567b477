package app.mapping2

import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistState
import messages.MessageDetail
import messages.MessageSummary

/**
 * The title is the visit's date-time text.
 */
internal fun VisitEntity.toMessageSummary() = MessageSummary(
    siteVisitId = siteVisitId,
    title = dateTime.value.toString()
)

internal fun VisitEntity.toMessageDetail(): MessageDetail {
    // Only class bookings are accepted, and any other location throws IllegalStateException.
    val classItem = location as? BookingItem.ClassItem ?: throw IllegalStateException()
    // A non-waitlisted visit keeps its own siteVisitId. Any other state must be Waitlisted and
    // supplies the waitlisted class id, otherwise it throws.
    return when (classItem.classDetails.waitlistState) {
        is WaitlistState.NotWaitlisted -> MessageDetail(
            dateTime = dateTime.value.toString(),
            siteVisitId = siteVisitId
        )
        else -> MessageDetail(
            dateTime = dateTime.value.toString(),
            siteVisitId = (classItem.classDetails.waitlistState as? WaitlistState.Waitlisted
                ?: throw IllegalStateException()).classDetails.id,
            wasLocationWaitlisted = true
        )
    }
}
