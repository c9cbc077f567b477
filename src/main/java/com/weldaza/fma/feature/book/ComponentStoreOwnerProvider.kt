package com.weldaza.fma.feature.book

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import qb.a_2

class ComponentStoreOwnerProvider(
    private val callbacks: ComponentCallbacks
) : () -> a_2 {
    /**
     * This throws ClassCastException unless callbacks is a ViewModelStoreOwner. A missing registry
     * only yields null.
     */
    override fun invoke(): a_2 {
        // Saved state is only used when the component provides a registry.
        return a_2.b(
            callbacks as ViewModelStoreOwner,
            callbacks as? SavedStateRegistryOwner
        )
    }
}
