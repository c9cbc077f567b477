/*
 * Derives login status from whether MbAuth holds a token.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.profile.domain.LoginStatus

/** Signed in exactly while the session holds a token. */
class GetUserLoginStatus(private val mbAuth: MbAuth) {
    operator fun invoke(): LoginStatus =
        if (mbAuth.getToken() != null) LoginStatus.AUTHENTICATED else LoginStatus.UNAUTHENTICATED

    /**
     * Reads the token anew on each call, so the result reflects sign-ins and sign-outs
     * immediately.
     */
    fun isLoggedIn(): Boolean = invoke() == LoginStatus.AUTHENTICATED
}
