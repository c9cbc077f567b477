/*
 * Defines how the current access token is held and renewed. Callers read the token or login state,
 * observe login changes, refresh the token, and sign out or clear stored tokens.
 */
package app.data

import app.params.SignOutParam
import com.weldaza.fma.core.domain.service.exception.NoValidTokenException
import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import kotlinx.coroutines.flow.Flow

interface AuthTokenProvider {
    val accessToken: AccessToken?
    val isLoggedIn: Boolean
    fun observeLoggedIn(): Flow<Boolean>
    suspend fun signOut(param: SignOutParam)
    fun clearTokens()

    /**
     * Both refresh variants may throw NoValidTokenException, and their refresh token argument
     * defaults to null.
     */
    @Throws(NoValidTokenException::class)
    suspend fun refreshToken(refreshToken: String? = null): AccessToken

    @Throws(NoValidTokenException::class)
    suspend fun refreshTokenWithDelegate(refreshToken: String? = null): AccessToken
}
