package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** review_header: its root only; no screen shows it yet (the reviews list has no header). */
class ReviewHeaderBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
