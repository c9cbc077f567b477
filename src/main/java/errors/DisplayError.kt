/*
 * Shows a long Toast; a null message falls back to regular_error, and a null activity shows
 * nothing.
 */
package errors

import android.app.Activity
import android.widget.Toast
import com.weldaza.fma.R

/** Tells the user that something failed, with the error's message when it has one. */
fun displayError(activity: Activity?, error: Throwable) {
    activity ?: return
    Toast.makeText(activity, error.message ?: activity.getString(R.string.regular_error), Toast.LENGTH_LONG).show()
}
