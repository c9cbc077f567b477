/*
 * Writes to android.util.Log: info, error and d use the FMA tag, while log and Tagged write at
 * debug level under a tag the caller gives.
 */
package logging

import android.util.Log

/** The app's log. */
object AppLogger {
    private const val TAG = "FMA"

    /** The logger itself, for callers that reach it as an instance. */
    val instance: AppLogger get() = this

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    /** A debug line under [tag]. */
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** A logger that writes under [name]. */
    fun tag(name: String) = Tagged(name)

    class Tagged(private val name: String) {
        fun log(message: String) {
            Log.d(name, message)
        }
    }

    /** A debug line; [args] fill [format]'s placeholders. */
    @JvmStatic
    fun d(format: String, vararg args: Any?) {
        // String.format uses the default locale, and a format with more placeholders than args
        // throws MissingFormatArgumentException.
        Log.d(TAG, String.format(format, *args))
    }
}
