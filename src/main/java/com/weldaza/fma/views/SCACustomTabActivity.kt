package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/** Opens a card's authorization page in a custom tab; coming back from it ends with RESULT_OK. */
class SCACustomTabActivity : BmaAppCompatActivity() {
    private var opened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        opened = savedInstanceState?.getBoolean(KEY_OPENED) ?: false
        if (!opened) {
            opened = true
            CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(intent.getStringExtra(EXTRA_URL)))
        }
    }

    override fun onResume() {
        super.onResume()
        if (opened && hasWindowFocus()) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_OPENED, opened)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val KEY_OPENED = "opened"

        fun newIntent(context: Context, url: String): Intent =
            Intent(context, SCACustomTabActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
