/*
 * Copies the id and queue position of a remote Waitlisting into a WaitlistDomain.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.Waitlisting
import com.weldaza.fma.core.domain.WaitlistDomain

internal fun Waitlisting.toWaitlistDomain(): WaitlistDomain {
    return WaitlistDomain(
        id = this.id,
        position = this.position,
    )
}
