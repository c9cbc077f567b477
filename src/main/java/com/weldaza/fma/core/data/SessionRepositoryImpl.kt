package com.weldaza.fma.core.data

import android.util.Base64
import app.data.SessionRepository
import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import com.weldaza.fma.core.domain.LogoutEvent
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject
import java.time.Instant

/** Keeps the session's token; each logout is sent, with that token's details, to the session's observers. */
class SessionRepositoryImpl : SessionRepository {
    @Volatile
    private var token: AccessToken? = null
    private val events = MutableSharedFlow<LogoutEvent>(extraBufferCapacity = 16)

    override fun saveToken(token: AccessToken) {
        this.token = token
    }

    override fun logout(logoutReason: LogoutReason, source: LogoutEvent.Source) {
        val token = token ?: return
        this.token = null
        val issuedAt = Instant.ofEpochMilli(token.authTime)
        val parts = token.accessToken.orEmpty().split('.')
        // A JWT names its user in the payload's "sub" claim; its third part is the signature.
        val subject = parts.getOrNull(1)?.let {
            runCatching { JSONObject(String(Base64.decode(it, Base64.URL_SAFE))).optString("sub") }.getOrNull()
        }
        events.tryEmit(
            LogoutEvent(
                reason = logoutReason,
                source = source,
                userId = IdentityUserId(subject.orEmpty()),
                signature = parts.getOrNull(2).orEmpty(),
                tokenIssuedAt = issuedAt,
                tokenExpiresAt = issuedAt.plusSeconds((token.expiresIn ?: 0).toLong()),
                loggedOutAt = Instant.now(),
            ),
        )
    }

    override fun observeSession(): Flow<LogoutEvent> = events.asSharedFlow()
}
