package com.weldaza.fma.feature.profile.domain

/** Whether a member is signed in. */
enum class LoginStatus { AUTHENTICATED, UNAUTHENTICATED }
