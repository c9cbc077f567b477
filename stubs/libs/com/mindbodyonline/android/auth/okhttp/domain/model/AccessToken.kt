// Stand-in for an outside library not served here: the auth library's OAuth access token.
package com.mindbodyonline.android.auth.okhttp.domain.model

/** [authTime] is when the token was issued, in epoch milliseconds; [expiresIn] counts seconds from then. */
data class AccessToken(
    val accessToken: String?,
    val expiresIn: Int?,
    val refreshToken: String?,
    val scope: String?,
    val tokenType: String?,
    val authTime: Long = 0L,
)
