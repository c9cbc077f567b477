/*
 * An enum of the two logout causes, so callers branch over both.
 */
package com.weldaza.fma.feature.profile.domain.param

/** Why a session ended: by the user's own choice, or forced because its token stopped working. */
enum class LogoutReason {
    UserInitiated,
    TokenExpired,
}
