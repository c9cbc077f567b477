package com.weldaza.fma.feature.authentication.domain.interactor

import com.mindbodyonline.data.services.MbAuth
import com.mindbodyonline.domain.Token
import com.weldaza.fma.core.data.remote.service.ClientRemoteService

/** Starts a session: asks the sign-in service for a token and keeps it. */
class SignIn(private val service: ClientRemoteService, private val mbAuth: MbAuth) {
    suspend operator fun invoke() {
        val token = service.signIn()
        mbAuth.setToken(Token(token.access_token, token.token_type, token.expires_in, token.refresh_token))
    }
}

/** Ends the session: the token is dropped, so every signed-in call stops. */
class SignOut(private val mbAuth: MbAuth) {
    operator fun invoke() = mbAuth.setToken(null)
}
