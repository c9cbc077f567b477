/*
 * Builds message dialogs, or returns the one the fragment manager already holds under the same
 * tag.
 */
package com.weldaza.fma.util

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import dialogs.AppDialog

/** The app's ready-made confirmation and alert dialogs (found again by [tag] when already shown). */
object AppDialogs {
    /**
     * A concrete subclass, so a dialog found by tag can be cast back and reused.
     */
    class MessageDialog : AppDialog<MessageDialog>()

    /**
     * The builder chain binds to the new MessageDialog only: a dialog found by tag comes back
     * unchanged, keeping its earlier title and callback.
     */
    fun createConfirmationDialog(
        fragmentManager: FragmentManager,
        tag: String,
        @StringRes titleRes: Int,
        onConfirm: (AppDialog<*>, Int) -> Unit,
    ): AppDialog<*> = (fragmentManager.findFragmentByTag(tag) as? MessageDialog) ?: MessageDialog()
        .withTitle(titleRes).withNegativeText(android.R.string.cancel).withTag(tag).onPositive(onConfirm)

    /**
     * Here also applies to the whole result, so a reused dialog gets the new dismiss listener too,
     * while its title, message and callback stay as they were.
     */
    fun createAlertDialog(
        fragmentManager: FragmentManager,
        tag: String,
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        onDismiss: DialogInterface.OnDismissListener?,
        onConfirm: (AppDialog<*>, Int) -> Unit,
    ): AppDialog<*> = ((fragmentManager.findFragmentByTag(tag) as? MessageDialog) ?: MessageDialog()
        .withTitle(titleRes).withMessage(messageRes).withTag(tag).onPositive(onConfirm))
        .also { it.dismissListener = onDismiss }
}
