/*
 * Gives one fragment at most one blocking progress dialog, a spinner the user cannot cancel.
 * showError passes a failed request's cause, or the error converted by toException when there is
 * no cause, to displayError.
 */
package dialogs

import android.app.Dialog
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.mapping.toException
import com.android.volley.VolleyError
import errors.displayError

/** A fragment's blocking progress dialog and its error messages. */
class DialogHelper(private val fragment: Fragment) {
    private var progressDialog: Dialog? = null

    fun showProgressDialog() {
        if (progressDialog?.isShowing == true) return
        // A fragment without a context gets no dialog.
        val context = fragment.context ?: return
        progressDialog = AlertDialogBuilder(context).setView(ProgressBar(context)).setCancelable(false).show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showError(error: VolleyError) {
        displayError(fragment.activity, error.cause ?: error.toException())
    }
}
