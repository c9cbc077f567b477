/*
 * Handles the start and end of a session. SignIn fetches a token and stores it both in MbAuth,
 * which signed-in calls read, and in the session repository. SignOut clears MbAuth's token,
 * records the logout with its reason and source, and clears the family store.
 */
package com.weldaza.fma.feature.authentication.domain.interactor

import app.data.SessionRepository
import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken
import com.mindbodyonline.data.services.MbAuth
import com.mindbodyonline.domain.Token
import com.weldaza.fma.core.data.remote.service.ClientRemoteService
import com.weldaza.fma.core.domain.LogoutEvent
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.weldaza.fma.feature.profile.domain.param.LogoutReason

/** Starts a session: asks the sign-in service for a token and keeps it, also in the session record. */
class SignIn(
    private val service: ClientRemoteService,
    private val mbAuth: MbAuth,
    private val sessionRepository: SessionRepository,
) {
    suspend operator fun invoke() {
        // If the service call throws, nothing is stored, so no part of a session is left behind.
        val token = service.signIn()
        mbAuth.setToken(Token(token.access_token, token.token_type, token.expires_in, token.refresh_token))
        // The last argument is the current time in milliseconds, taken when the token is saved.
        sessionRepository.saveToken(
            AccessToken(token.access_token, token.expires_in, token.refresh_token, null, token.token_type, System.currentTimeMillis()),
        )
    }
}

/**
 * Ends the session: the token is dropped, so every signed-in call stops, and the logout is recorded
 * with its reason (the user's own choice unless told otherwise); the family loaded for it is let go.
 */
class SignOut(private val mbAuth: MbAuth, private val sessionRepository: SessionRepository, private val store: FamilyUsersStore) {
    operator fun invoke(
        reason: LogoutReason = LogoutReason.UserInitiated,
        source: LogoutEvent.Source = LogoutEvent.Source.None,
    ) {
        // Clearing the token first means it is gone before the logout is recorded.
        mbAuth.setToken(null)
        sessionRepository.logout(reason, source)
        store.clear()
    }
}
