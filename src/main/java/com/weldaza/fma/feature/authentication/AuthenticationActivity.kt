/*
 * Builds its only view in code: a button that runs the injected SignIn in the lifecycle scope and
 * closes the activity once sign-in succeeds.
 */
package com.weldaza.fma.feature.authentication

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** The sign-in screen: one button that signs in through the sign-in service and closes the screen. */
class AuthenticationActivity : AppCompatActivity() {
    /** Why sign-in was opened. */
    enum class StartMode { SIGN_IN, SIGN_UP, SIGN_IN_FOR_ACTION, LOGIN }

    private val signIn: SignIn by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            id = R.id.signInButton
            setText(R.string.sign_in_title)
            setOnClickListener {
                // The launched sign-in is cancelled if the activity is destroyed.
                lifecycleScope.launch {
                    // Any failure is caught, and the screen stays open for another try.
                    if (runCatching { signIn() }.isSuccess) finish()
                }
            }
        })
    }
}
