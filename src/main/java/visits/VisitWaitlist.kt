package visits

import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistState

/** A class visit on which the client is waitlisted. */
val VisitEntity.isWaitlisted: Boolean
    get() = (details as? BookingItem.ClassItem)?.classDetails?.waitlisting is WaitlistState.Waitlisted
