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
    // Only class bookings are accepted (the booking item is in details), and any other booking throws IllegalStateException.
    val classItem = details as? BookingItem.ClassItem ?: throw IllegalStateException()
    // A non-waitlisted visit keeps its own siteVisitId. Any other state must be Waitlisted and
    // supplies its waitlist entry id, otherwise it throws.
    return when (classItem.classDetails.waitlisting) {
        is WaitlistState.NotWaitlisted -> MessageDetail(
            dateTime = dateTime.value.toString(),
            siteVisitId = siteVisitId
        )
        else -> MessageDetail(
            dateTime = dateTime.value.toString(),
            siteVisitId = (classItem.classDetails.waitlisting as? WaitlistState.Waitlisted
                ?: throw IllegalStateException()).entry.id,
            wasLocationWaitlisted = true
        )
    }
}
