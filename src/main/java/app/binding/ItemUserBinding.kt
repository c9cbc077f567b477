/*
 * Finds a family member row's name and status labels in the inflated root once, when the binding
 * is constructed.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R

/** view_user_item: a family member's name and status. */
class ItemUserBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root) {
    val userName: TextView = view(R.id.userName)
    val userStatus: TextView = view(R.id.userStatus)
}
