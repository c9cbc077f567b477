package com.weldaza.fma.feature.profile

import android.content.ComponentCallbacks

import androidx.lifecycle.ViewModelStoreOwner

// The callbacks serve as the view model store; their creation extras carry the saved state.
class LiabilityWaiverViewModelOwner(
    private val callbacks: ComponentCallbacks
) : () -> ViewModelStoreOwner {

    /**
     * The cast to ViewModelStoreOwner throws if the callbacks are not one; the saved state
     * registry comes with the store owner's creation extras.
     */
    override operator fun invoke(): ViewModelStoreOwner {
        return callbacks as ViewModelStoreOwner
    }
}
