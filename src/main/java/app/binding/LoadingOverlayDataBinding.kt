/*
 * Binds a loading overlay whose root must be a FrameLayout, because the constructor casts it and
 * finds its progress bar before the base class receives either; a rebind only sets and clears a
 * pending flag.
 */
package app.binding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R

/** loading_overlay_data: the overlay (its root) and its progress bar; no screen shows it yet (screens wait behind a progress dialog). */
class LoadingOverlayDataBinding(bindingComponent: DataBindingComponent?, root: View) :
    LoadingBinding(bindingComponent, root, 0, root.findViewById(R.id.progressBar), root as FrameLayout) {
    /**
     * Stays true from construction until the first executeBindings runs.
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
}
