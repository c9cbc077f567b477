/*
 * Opens a URL once in a custom tab and tells the subclass when the shopper returns from it.
 * onCreate launches the tab unless saved state says it was already opened. The tab covering the
 * activity triggers onStop, which marks it away, and the next onResume then calls onBackFromPage.
 * The opened flag is saved, so recreating the activity does not open the page again.
 */
package com.weldaza.fma.views

import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity

/**
 * Opens the page its intent names ([EXTRA_URL]) in a custom tab, once; [onBackFromPage] runs when the shopper
 * comes back from the tab.
 */
abstract class CustomTabPageActivity : BmaAppCompatActivity() {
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

    override fun onStop() {
        super.onStop()
        // Away is set only once the tab has been launched, so the onResume that follows onCreate
        // stays silent.
        away = opened
    }

    override fun onResume() {
        super.onResume()
        if (away) onBackFromPage()
    }

    protected abstract fun onBackFromPage()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_OPENED, opened)
    }

    companion object {
        const val EXTRA_URL = "url"
        private const val KEY_OPENED = "opened"
    }
}
