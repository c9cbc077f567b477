/*
 * Lets layouts bind a nullable Boolean to a view's visibility, so an unset value leaves the view
 * gone.
 */
package adapters

import android.view.View

/** Binding adapters for views. */
object ViewAdapters {
    /** Shows the view for true, hides (gone) it for false or null. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean?) {
        view.visibility = if (visible == true) View.VISIBLE else View.GONE
    }
}
