package logging

import android.util.Log

/** The app's log. */
object AppLogger {
    private const val TAG = "FMA"

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(error: Throwable, message: String) {
        Log.e(TAG, message, error)
    }

    /** A debug line; [args] fill [format]'s placeholders. */
    @JvmStatic
    fun d(format: String, vararg args: Any?) {
        Log.d(TAG, String.format(format, *args))
    }
}
