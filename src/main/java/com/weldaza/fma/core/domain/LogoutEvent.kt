/*
 * Records an ended session with the token's signature and its issue and expiry instants next to
 * the logout time, so they can be compared. The nested Source tells what ended it.
 */
package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import java.time.Instant

/** A session that ended, with the token it held and what ended it. */
data class LogoutEvent(
    val reason: LogoutReason,
    val source: Source,
    val userId: IdentityUserId,
    val signature: String,
    val tokenIssuedAt: Instant,
    val tokenExpiresAt: Instant,
    val loggedOutAt: Instant,
) {
    /** Where the logout came from: a failed request, a failed token call, or elsewhere. */
    sealed class Source {
        /**
         * No request or token detail goes with this logout.
         */
        object None : Source()

        /**
         * Holds both the failing request's code and message and the token call's; each may be
         * missing.
         */
        data class Triggered(
            val requestUrl: String?,
            val triggerCode: String?,
            val triggerMessage: String?,
            val tokenCode: String?,
            val tokenMessage: String?,
        ) : Source()

        data class Token(val requestUrl: String?, val tokenCode: String?, val tokenMessage: String?) : Source()

        data class Other(val description: String) : Source()
    }
}
