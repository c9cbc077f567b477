/*
 * Base for the class screen's section bindings, which set their own values on each binding pass.
 */
package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/**
 * Base of the class screen's section bindings: their values are read from the bound view model
 * when a rebind runs ([invalidateAll], then the next frame or [executePendingBindings]).
 */
abstract class ClassSectionBinding(bindingComponent: DataBindingComponent?, root: View) :
    LayoutViewsBinding(bindingComponent, root) {

    protected abstract fun bindValues()

    override fun executeBindings() {
        // The base's bindings run first, so bindValues can override what they set.
        super.executeBindings()
        bindValues()
    }
}
