package com.weldaza.fma.feature.profile

import android.content.ComponentCallbacks

import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

// The callbacks serve as the view model store, and as the saved state registry when they are one.
class LiabilityWaiverViewModelOwner(
    private val callbacks: ComponentCallbacks
) : () -> qb.a {

    /**
     * The cast to ViewModelStoreOwner throws if the callbacks are not one; the saved state owner
     * is optional and passed as null otherwise.
     */
    override operator fun invoke(): qb.a {
        return qb.a.c.b(
            callbacks as ViewModelStoreOwner,
            callbacks as? SavedStateRegistryOwner
        )
    }
}
