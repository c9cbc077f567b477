/*
 * Gives the plain layout bindings the dirty-flag bookkeeping that ViewDataBinding requires while
 * binding nothing; subclasses look up their views through view when they are constructed.
 */
package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Base of the bindings whose layouts declare no variables: a binding holds the layout's views, and a rebind
 * ([invalidateAll], then the next frame or [executePendingBindings]) only clears the pending flag.
 */
abstract class LayoutViewsBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * Starts true, so hasPendingBindings reports work until the first rebind has run.
     */
    private var dirty = true

    init {
        setRootTag(root)
    }

    override fun executeBindings() {
        dirty = false
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean = false

    protected fun <T : View> view(id: Int): T = root.findViewById(id)
}
