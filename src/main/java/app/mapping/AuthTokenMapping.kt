/*
 * Maps an AppAuth TokenResponse into the app's AccessToken, turning the absolute expiry time into
 * the number of seconds left from now.
 */
package app.mapping

import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import net.openid.appauth.TokenResponse
import java.util.concurrent.TimeUnit

internal fun TokenResponse.expiresIn(): Int {
    val currentMillis = System.currentTimeMillis()
    // A null expiry time yields 0 seconds, and an expiry already past gives a negative count.
    val expirationMillis = this.accessTokenExpirationTime ?: currentMillis
    return TimeUnit.MILLISECONDS.toSeconds(expirationMillis - currentMillis).toInt()
}

internal fun TokenResponse.toAccessToken(): AccessToken {
    return AccessToken(
        accessToken = this.accessToken,
        expiresIn = this.expiresIn(),
        refreshToken = this.refreshToken,
        scope = this.scope,
        tokenType = this.tokenType
    )
}
