/*
 * Gives each schedule row one action, whose label is read from string resources once, when the
 * action is built, so a Context is needed then but is not kept.
 */
package action

import android.content.Context
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.CancellabilityStatus

/** The action a schedule row offers, with its label. */
sealed class ReservationAction(val label: String) {
    object None : ReservationAction("")
    class Explore(context: Context) : ReservationAction(context.getString(R.string.schedule_empty_button_action_label))
    class Details(context: Context) : ReservationAction(context.getString(R.string.schedule_details))
    /**
     * Only the Restricted status gets the late-cancel label.
     */
    class Cancellability(val status: CancellabilityStatus, context: Context) : ReservationAction(
        context.getString(if (status == CancellabilityStatus.Restricted) R.string.late_cancel_booking_button_text else R.string.cancel_booking_button_text),
    )
}
