package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** empty_screen_layout: its root only; no screen shows it yet (nothing shows the class screen's empty-screen state). */
class EmptyScreenLayoutBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
