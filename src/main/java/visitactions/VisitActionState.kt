/*
 * Cancel carries the visit's cancellability and Livestream its stream URL; Rate, Review and None
 * carry nothing.
 */
package visitactions

import com.weldaza.fma.core.domain.CancellabilityStatus

/** The action a user picked on a schedule row. */
sealed class VisitActionState {
    data class Cancel(val cancellabilityStatus: CancellabilityStatus) : VisitActionState()
    object Rate : VisitActionState()
    object Review : VisitActionState()
    data class Livestream(val url: String) : VisitActionState()
    object None : VisitActionState()
}
