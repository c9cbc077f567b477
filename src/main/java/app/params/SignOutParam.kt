package app.params

import com.weldaza.fma.core.domain.LogoutEvent
import com.weldaza.fma.feature.profile.domain.param.LogoutReason

/** Why a session is ended and what triggered it, as the sign-out interactor takes them. */
data class SignOutParam(
    val reason: LogoutReason = LogoutReason.UserInitiated,
    val source: LogoutEvent.Source = LogoutEvent.Source.None,
)
