/*
 * Ends a 3-D Secure step when the shopper gets back, by whichever route comes first.
 */
package com.weldaza.fma.views

import android.content.Context
import android.content.Intent

/**
 * Opens a card's 3-D Secure page in a custom tab. The bank's page sends the shopper back to the return URL
 * (bma2257://app.example/checkout/sca), or the shopper closes the tab; either way the activity ends with RESULT_OK
 * and checkout resumes, the cart service telling whether the challenge was passed.
 */
class SCACustomTabActivity : CustomTabPageActivity() {
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The return URL arrives as a new intent to this running activity; an intent with any
        // other data is ignored.
        if (intent.data?.toString() == RETURN_URL) done()
    }

    /**
     * Coming back from the tab without the redirect also counts as done.
     */
    override fun onBackFromPage() = done()

    private fun done() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        const val RETURN_URL = "bma2257://app.example/checkout/sca"

        fun newIntent(context: Context, url: String): Intent =
            Intent(context, SCACustomTabActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
