package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/**
 * Opens a card's 3-D Secure page in a custom tab. The bank's page sends the shopper back to the return URL
 * (bma2257://app.example/checkout/sca), or the shopper closes the tab; either way the activity ends with RESULT_OK
 * and checkout resumes, the cart service telling whether the challenge was passed.
 */
class SCACustomTabActivity : BmaAppCompatActivity() {
    private var opened = false
    private var away = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        opened = savedInstanceState?.getBoolean(KEY_OPENED) ?: false
        if (!opened) {
            opened = true
            CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(intent.getStringExtra(EXTRA_URL)))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.data?.toString() == RETURN_URL) done()
    }

    override fun onStop() {
        super.onStop()
        away = opened
    }

    override fun onResume() {
        super.onResume()
        if (away) done()
    }

    private fun done() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_OPENED, opened)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val KEY_OPENED = "opened"
        const val RETURN_URL = "bma2257://app.example/checkout/sca"

        fun newIntent(context: Context, url: String): Intent =
            Intent(context, SCACustomTabActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
