package com.weldaza.fma.core.compose

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.weldaza.fma.R

/** What an alert says: a given title and message, or the app's generic error. */
sealed class CustomAlertType(val context: Context) {
    class Message(context: Context, val title: String, val message: String) : CustomAlertType(context)
    class Default(context: Context) : CustomAlertType(context)
}

/** Shows a [CustomAlertType] as an alert with one button. */
class CustomAlertDialog {
    fun show(type: CustomAlertType, onDismiss: DialogInterface.OnDismissListener? = null) {
        val builder = AlertDialog.Builder(type.context).setPositiveButton(android.R.string.ok, null).setOnDismissListener(onDismiss)
        when (type) {
            is CustomAlertType.Message -> builder.setTitle(type.title).setMessage(type.message)
            is CustomAlertType.Default -> builder.setTitle(R.string.checkout_error_title).setMessage(R.string.checkout_fail_body_generic)
        }
        builder.show()
    }
}
