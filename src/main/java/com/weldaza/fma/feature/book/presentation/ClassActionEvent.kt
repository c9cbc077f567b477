/*
 * Groups every one-shot event the class screen reacts to into nested sealed families, so a when
 * over one family must cover each of its cases. Data cases carry what the handler needs, such as
 * the class, a launch Uri or a spot configuration. Objects are bare signals with no payload.
 */
package com.weldaza.fma.feature.book.presentation

import android.net.Uri
import com.mindbodyonline.pickaspot.domain.SpotNumbers
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity

/** One-shot events the class screen reacts to (navigation, dialogs, livestream launch). */
sealed class ClassActionEvent {
    /**
     * A livestream event is either a link ready to open or one of two states that carry no link.
     */
    sealed class Livestream : ClassActionEvent() {
        data class Launch(val uri: Uri) : Livestream()
        object Unavailable : Livestream()
        object Pending : Livestream()
    }

    sealed class Booking : ClassActionEvent() {
        /**
         * spotNumbers is nullable, so the confirmation handler must cope with a booking that has
         * no spot numbers.
         */
        data class Confirmed(val classEntity: ClassEntity, val isBookEnabled: Boolean, val spotNumbers: SpotNumbers?) : Booking()
    }

    sealed class PickASpot : ClassActionEvent() {
        /**
         * Carries the configuration plus the client id and class name, all the spot picker is
         * handed.
         */
        data class Action(val configuration: ClassConfiguration, val clientId: String, val className: String) : PickASpot()
        data class SpotNotAvailable(val details: String, val classEntity: ClassEntity, val isBookEnabled: Boolean) : PickASpot()
        data class ReservationChanged(val spotId: String) : PickASpot()
    }

    sealed class Navigation : ClassActionEvent() {
        data class WaitlistConfirmation(val classEntity: ClassEntity) : Navigation()
        data class Loaded(val classEntity: ClassEntity) : Navigation()
        object CancelSuccess : Navigation()
        object LoginForAction : Navigation()
    }

    sealed class Action : ClassActionEvent() {
        data class Book(val classEntity: ClassEntity) : Action()
        object Waitlist : Action()
        data class Prompt(val classEntity: ClassEntity) : Action()
        data class Message(val message: ClassMessage) : Action()
        object BookingStarted : Action()
        object WaitlistCancelled : Action()
        object NotSignedIn : Action()
        object CancelEarly : Action()
        object CancelLate : Action()
        /**
         * checkInId is nullable, so the check-in handler must work without one.
         */
        data class CheckIn(val classEntity: ClassEntity, val checkInId: String?) : Action()
    }

    sealed class Dialog : ClassActionEvent() {
        /**
         * Both dialog cases take a nullable class name and message, so the screen must supply its
         * own text when either is null.
         */
        data class Waitlist(val className: String?, val message: String?) : Dialog()
        data class Booking(val className: String?, val message: String?) : Dialog()
    }
}
