/*
 * Holds a gym's class-booking settings, with defaults that leave every backend switch off, plus
 * live-edit state and screen-only switches. A plain ClassSettings() is the state before any
 * settings load. Also declares the small request and state types used when a client books a class.
 */
package booking

/** Fitmetrix live editing for the selected gym. */
sealed class LiveEditState {
    object Disabled : LiveEditState()
    /**
     * Enabled carries the two live-edit site ids, and fitmetrixEnabled is true only for this case.
     */
    data class Enabled(val fitmetrixSiteId: String, val fitmetrixSiteLocationId: String) : LiveEditState()
}

/**
 * The class-booking settings of the selected gym and its site. The screen-only switches at the end
 * are not sent by the backend and keep their defaults.
 */
data class ClassSettings(
    val isWaitlistEnabled: Boolean = false,
    val isCancellationEnabled: Boolean = false,
    val isSpotsEnabled: Boolean = false,
    val isPromoEnabled: Boolean = false,
    val isWaitlistSettingEnabled: Boolean = false,
    val isRecurringEnabled: Boolean = false,
    val isSelfBookingEnabled: Boolean = false,
    val isOnlineBookingEnabled: Boolean = false,
    val isFamilyBookingEnabled: Boolean = false,
    val isGuestBookingEnabled: Boolean = false,
    val bookingWindowDays: Int = 0,
    val liveEditState: LiveEditState = LiveEditState.Disabled,
    val isFavorite: Boolean = false,
    val showStaff: Boolean = true,
    val showClassMessages: Boolean = true,
    val addToCalendarEnabled: Boolean = true,
    val checkInEnabled: Boolean = false,
    val checkInWindowMinutes: Int = -1,
    val fitmetrixButtonLabel: String = "",
    val showSubstituteInRed: Boolean = false,
) {
    /**
     * Another name for isCancellationEnabled; both always agree.
     */
    val allowCancellation: Boolean get() = isCancellationEnabled
    val fitmetrixEnabled: Boolean get() = liveEditState is LiveEditState.Enabled

    companion object {
        /**
         * Same as the no-argument constructor; each call makes a new instance with all defaults.
         */
        fun defaultSettings() = ClassSettings()
    }
}

/** Adds a client (or puts them on the waitlist) for one class. */
data class AddClientToClassRequest(val classId: Long, val isWaitlist: Boolean = false, val guest: GuestName? = null)

/** A guest the client books in, by the names typed. */
data class GuestName(val firstName: String, val lastName: String)

/** The booking state of the selected class as the booking action sees it. */
data class ClassBookingState(val status: classbooking.ClassBookingStatus)
