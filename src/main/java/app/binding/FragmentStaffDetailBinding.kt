package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** fragment_staff_detail: its root only; no screen shows it yet (the source has no staff detail screen). */
class FragmentStaffDetailBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
