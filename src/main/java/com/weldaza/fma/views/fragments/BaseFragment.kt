/*
 * Gives fragments a lazily created dialog helper and typed access to the app's Application.
 */
package com.weldaza.fma.views.fragments

import androidx.fragment.app.Fragment
import com.weldaza.fma.Application
import dialogs.DialogHelper

/** Base of the app's fragments. */
abstract class BaseFragment : Fragment() {
    /** The fragment's progress dialog and error messages. */
    val dialogHelper: DialogHelper by lazy { DialogHelper(this) }

    /**
     * Throws when the fragment is not attached to an activity.
     */
    fun getFMAApplication(): Application = requireActivity().application as Application
}
