package com.weldaza.fma.feature.authentication

import androidx.appcompat.app.AppCompatActivity

/** The sign-in screen; its flow belongs to the authentication issue, which hosts it. */
abstract class AuthenticationActivity : AppCompatActivity() {
    /** Why sign-in was opened. */
    enum class StartMode { SIGN_IN, SIGN_UP, SIGN_IN_FOR_ACTION }
}
