/*
 * Maps a class and the user's state to what its buttons say and do. The label checks run in a
 * fixed order: sign-in first, then profile, then the class's bookability state. The action button
 * reuses the book label once a class is neither booked nor waitlisted. DeepLinkBuilder picks a
 * livestream event from the class's content format, its link and whether it has started.
 */
package classaction

import android.net.Uri
import androidx.annotation.StringRes
import classbooking.ClassBookingStatus
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage

/** The event the primary action raises for a class in the given booking state. */
fun createClassActionEvent(classEntity: ClassEntity, status: ClassBookingStatus, checkInId: String? = null): ClassActionEvent =
    when (status) {
        // Waitlist and Unavailable pass no class; CheckIn forwards checkInId, which is null unless
        // the caller supplies one.
        ClassBookingStatus.Book -> ClassActionEvent.Action.Book(classEntity)
        ClassBookingStatus.Waitlist -> ClassActionEvent.Action.Waitlist
        ClassBookingStatus.Prompt -> ClassActionEvent.Action.Prompt(classEntity)
        ClassBookingStatus.CheckIn -> ClassActionEvent.Action.CheckIn(classEntity, checkInId)
        ClassBookingStatus.Unavailable -> ClassActionEvent.Action.Message(ClassMessage.Unavailable)
    }

/** The label of the book button: sign in first, then book, pay, waitlist or nothing to do. */
@StringRes
fun getBookButtonTextRes(classEntity: ClassEntity, isLoggedIn: Boolean, hasRequiredInfo: Boolean, isFamilyMember: Boolean): Int =
    when {
        !isLoggedIn -> R.string.class_action_sign_in_to_book
        // A missing profile blocks only non-family members. A logged-in family member with missing
        // info falls through to the bookability label.
        !hasRequiredInfo && !isFamilyMember -> R.string.class_action_complete_profile
        else -> when (classEntity.bookabilityState) {
            is BookingStatus.Bookable -> R.string.class_action_book
            is BookingStatus.BookablePaymentRequired -> R.string.make_payment_and_book
            is BookingStatus.Full -> R.string.class_action_book_waitlist
            else -> R.string.not_available
        }
    }

/** The label of the action button, which also offers cancel and check-in once booked. */
@StringRes
fun getActionButtonTextRes(
    classEntity: ClassEntity,
    isLoggedIn: Boolean,
    hasRequiredInfo: Boolean,
    isCancellable: Boolean,
    isCheckInAvailable: Boolean,
    isFamilyMember: Boolean,
): Int = when (classEntity.bookabilityState) {
    is BookingStatus.Booked -> when {
        // Check-in wins over cancel when both are available.
        isCheckInAvailable -> R.string.class_action_check_in
        isCancellable -> R.string.class_action_cancel
        else -> R.string.not_available
    }
    is BookingStatus.Waitlisted -> R.string.class_action_leave_waitlist
    else -> getBookButtonTextRes(classEntity, isLoggedIn, hasRequiredInfo, isFamilyMember)
}

/** Decides what joining a class's livestream does: launch its link, or say it is not open yet. */
object DeepLinkBuilder {
    fun buildActionEvent(classEntity: ClassEntity): ClassActionEvent {
        val link = when (val format = classEntity.contentFormat) {
            is ContentFormat.LorrenorLivestream -> format.link
            is ContentFormat.OtherLivestream -> format.link
            // In-person classes return Unavailable at once and skip the link checks. The when has
            // no else, so a new ContentFormat subtype must be handled here before this compiles.
            ContentFormat.InPerson -> return ClassActionEvent.Livestream.Unavailable
        }
        return when {
            link.isBlank() -> ClassActionEvent.Livestream.Unavailable
            // A booked class launches even before it starts: an unstarted Bookable class gives
            // Pending, while an unstarted Booked class gives Launch.
            !classEntity.isStarted && classEntity.bookabilityState !is BookingStatus.Booked -> ClassActionEvent.Livestream.Pending
            else -> ClassActionEvent.Livestream.Launch(Uri.parse(link))
        }
    }
}
