package com.weldaza.fma.feature.authentication.domain

import com.mindbodyonline.data.services.MbAuth

/** The Authorization header value of the signed-in session, or null when nobody is signed in. */
fun MbAuth.bearer(): String? = getToken()?.accessToken?.let { "Bearer $it" }
