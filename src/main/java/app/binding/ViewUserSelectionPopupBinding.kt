package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_user_selection_popup: its root only; no screen shows it yet (family members are picked on the user selection screen). */
class ViewUserSelectionPopupBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
