// Stand-in for an outside library not served here: the sign-in SDK's token.
package com.mindbodyonline.domain

import java.util.Calendar

class Token(
    val accessToken: String?,
    val tokenType: String?,
    var expiresIn: Int,
    val refreshToken: String?,
) {
    var expiration: Calendar? = null
    var state: TokenState? = null

    enum class TokenState { VALID, EXPIRED }
}
