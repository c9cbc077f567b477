package app.data

import com.weldaza.fma.core.domain.LogoutEvent
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import kotlinx.coroutines.flow.Flow

/**
 * Handles the session state.
 */
interface SessionRepository {

    /**
     * Stores the access token for later use.
     *
     * @param token The access token to store.
     */
    fun saveToken(token: AccessToken)

    /**
     * Initiates the logout by sending a logout event in the event stream.
     *
     * @param logoutReason the reason for logging out.
     * @param source the source where logging out originated from.
     */
    fun logout(logoutReason: LogoutReason, source: LogoutEvent.Source)

    /**
     * Obtains a flow of session data.
     */
    fun observeSession(): Flow<LogoutEvent>
}
