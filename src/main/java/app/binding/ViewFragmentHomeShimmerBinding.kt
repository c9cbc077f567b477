package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_fragment_home_shimmer: its root only; no screen shows it yet (the home tab shows no placeholder while it loads). */
class ViewFragmentHomeShimmerBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
