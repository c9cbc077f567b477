package com.weldaza.fma.feature.book

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner

class ComponentStoreOwnerProvider(
    private val callbacks: ComponentCallbacks
) : () -> ViewModelStoreOwner {
    /**
     * This throws ClassCastException unless callbacks is a ViewModelStoreOwner. A missing registry
     * only yields null.
     */
    override fun invoke(): ViewModelStoreOwner {
        // Saved state is only used when the component provides a registry (it comes with the
        // store owner's creation extras).
        return callbacks as ViewModelStoreOwner
    }
}
