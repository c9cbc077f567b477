/*
 * Builds a plain-text ACTION_SEND intent and, when asked, wraps it in a chooser with no title.
 */
package share

import android.content.Context
import android.content.Intent

/** Intents that share text through the system's share sheet. */
object ShareIntents {
    /** Shares [text]; with [chooser] the sheet asks every time. */
    fun create(context: Context, text: String, chooser: Boolean): Intent {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        return if (chooser) Intent.createChooser(send, null) else send
    }
}
