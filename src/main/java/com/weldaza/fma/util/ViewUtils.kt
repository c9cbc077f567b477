/*
 * Sets a view's visibility, skipping a null view.
 */
package com.weldaza.fma.util

import android.view.View

object ViewUtils {
    /** Sets [visibility] on [view] when there is one. */
    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        view?.visibility = visibility
    }
}
