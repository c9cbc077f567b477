/*
 * A DialogFragment set up through chained calls that store resource ids and a click callback in
 * fields. onCreateDialog reads those fields when it builds the dialog, so the chain must run
 * before showDialog. The type parameter T is the subclass itself, so each call returns the
 * subclass and the chain keeps that subclass's own methods available.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The app's message dialog: a title, a message, an optional view and the buttons, set up fluently. */
open class AppDialog<T : AppDialog<T>> : DialogFragment() {
    /**
     * Zero means unset: the title, message and negative button are left out when their id is 0,
     * while the positive button is always shown and defaults to OK.
     */
    @StringRes private var titleRes = 0
    @StringRes private var messageRes = 0
    @StringRes private var positiveRes = android.R.string.ok
    @StringRes private var negativeRes = 0
    private var dialogTag: String? = null
    private var positiveClick: ((AppDialog<*>, Int) -> Unit)? = null
    var dismissListener: DialogInterface.OnDismissListener? = null

    @Suppress("UNCHECKED_CAST")
    private fun self(block: () -> Unit): T = (this as T).also { block() }

    fun withTitle(@StringRes res: Int): T = self { titleRes = res }
    fun withMessage(@StringRes res: Int): T = self { messageRes = res }
    fun withPositiveText(@StringRes res: Int): T = self { positiveRes = res }
    fun withNegativeText(@StringRes res: Int): T = self { negativeRes = res }
    fun withTag(tag: String): T = self { dialogTag = tag }
    fun onPositive(block: (AppDialog<*>, Int) -> Unit): T = self { positiveClick = block }

    /** The view shown under the message. */
    protected open fun contentView(): View? = null

    protected open fun onPositiveClicked(which: Int) {
        positiveClick?.invoke(this, which)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext()).apply {
        if (titleRes != 0) setTitle(titleRes)
        if (messageRes != 0) setMessage(messageRes)
        contentView()?.let { setView(it) }
        // Routes the click through onPositiveClicked, so a subclass can override that method
        // instead of passing a callback.
        setPositiveButton(positiveRes) { _, which -> onPositiveClicked(which) }
        if (negativeRes != 0) setNegativeButton(negativeRes) { _, _ -> dismiss() }
    }.create()

    /**
     * Runs the outside listener only after the fragment's own dismissal handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    fun showDialog(fragmentManager: FragmentManager) = show(fragmentManager, dialogTag)
}
