package auth

import java.util.Calendar

/** A token handed back by a (re-)authorization. */
data class AuthToken(
    val accessToken: String,
    val tokenType: String? = null,
    val expiresIn: Int = 0,
    val refreshToken: String? = null,
    val scope: String? = null,
    val expiration: Calendar? = null,
)
