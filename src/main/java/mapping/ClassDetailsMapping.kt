/*
 * Derives a class's booking status from its payment status.
 */
package mapping

import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassPaymentStatusType

/** A bookable class whose booking needs a payment reads as BookablePaymentRequired. */
fun ClassEntity.toDetails(paymentInfo: ClassPaymentStatusType?): ClassEntity {
    val state = bookabilityState
    // A null or payment-free status, or any state other than Bookable, returns the same instance;
    // Bookable(3) becomes BookablePaymentRequired(3), keeping the remaining spaces.
    return if (paymentInfo?.paymentRequired == true && state is BookingStatus.Bookable) {
        copy(bookabilityState = BookingStatus.BookablePaymentRequired(state.remainingSpaces))
    } else {
        this
    }
}
