/*
 * Converts tokens between AuthToken, AccessToken and Token. It derives AccessToken.authTime from
 * the expiration, and rebuilds Token.expiration as authTime plus expiresIn seconds.
 */
package app.auth.mapping

import auth.AuthToken
import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import com.mindbodyonline.domain.Token
import java.util.Calendar

/**
 * A null receiver gives null, and a missing expiration gives an authTime of 0. Example: an
 * expiration of 10,000,000 ms with expiresIn 3600 gives an authTime of 6,400,000.
 */
internal fun AuthToken?.toAccessToken(): AccessToken? = this?.let {
    AccessToken(
        accessToken = it.accessToken,
        expiresIn = it.expiresIn,
        refreshToken = it.refreshToken,
        scope = it.scope,
        tokenType = it.tokenType,
        authTime = it.expiration?.let { expiration -> expiration.timeInMillis - it.expiresIn * 1000L } ?: 0L
    )
}

internal fun AccessToken.toToken(tokenState: Token.TokenState): Token = Token(
    accessToken,
    tokenType,
    expiresIn ?: 0,
    refreshToken
).also { token ->
    token.expiration = Calendar.getInstance().also { expiration ->
        expiration.timeInMillis = authTime
        // A null expiresIn became 0 above, so in that case the expiration equals authTime.
        expiration.add(Calendar.SECOND, token.expiresIn)
    }

    token.state = tokenState
}
