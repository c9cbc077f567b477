// Stand-in for an outside library not served here: the sign-in SDK's token.
package com.mindbodyonline.domain

class Token(
    val accessToken: String?,
    val tokenType: String?,
    var expiresIn: Int,
    val refreshToken: String?,
)
