package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_checkout_user: its root only; no screen shows it yet (checkout shows its client in Compose). */
class ViewCheckoutUserBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
