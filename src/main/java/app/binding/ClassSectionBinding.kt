package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Base of the class screen's section bindings: their values are read from the bound view model
 * when a rebind runs ([invalidateAll], then the next frame or [executePendingBindings]).
 */
abstract class ClassSectionBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    private var dirty = true

    protected abstract fun bindValues()

    override fun executeBindings() {
        dirty = false
        bindValues()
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
