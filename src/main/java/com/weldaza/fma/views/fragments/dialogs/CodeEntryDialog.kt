/*
 * Builds a code-entry dialog fluently: the with- setters and onPositiveClick return the dialog,
 * and contentView creates the text field from their values. A positive press records the typed
 * text and then calls the callback.
 */
package com.weldaza.fma.views.fragments.dialogs

import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import dialogs.AppDialog

/** A dialog asking for a code (a promo code, a gift card); [code] is what was typed when the positive button is pressed. */
class CodeEntryDialog : AppDialog<CodeEntryDialog>() {
    var code: String? = null
    @StringRes private var hintRes = 0
    private var inputType = 0
    private var input: EditText? = null
    private var positiveClick: ((AppDialog<*>, View) -> Unit)? = null

    fun withHint(@StringRes res: Int) = apply { hintRes = res }
    fun withInputType(type: Int) = apply { inputType = type }
    fun onPositiveClick(block: (AppDialog<*>, View) -> Unit) = apply { positiveClick = block }

    override fun contentView(): View = EditText(requireContext()).apply {
        // Zero means not set for both the hint and the input type, so the field keeps its
        // defaults.
        if (hintRes != 0) setHint(hintRes)
        if (this@CodeEntryDialog.inputType != 0) inputType = this@CodeEntryDialog.inputType
        tag = "code_entry_input"
    }.also { input = it }

    override fun onPositiveClicked(which: Int) {
        val field = input ?: return
        // code is set before the callback runs, so the callback can read it; if no field was
        // created, nothing happens.
        code = field.text.toString()
        positiveClick?.invoke(this, field)
    }
}
