// Stand-in for an outside library not served here: the sign-in SDK's holder of the current token.
package com.mindbodyonline.data.services

import com.mindbodyonline.domain.Token

class MbAuth {
    @Volatile
    private var token: Token? = null

    fun getToken(): Token? = token

    fun setToken(token: Token?) {
        this.token = token
    }
}
