package com.weldaza.fma.feature.book

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ActivityStoreOwnerProvider(
    private val fragment: Fragment
) : () -> ViewModelStoreOwner {
    /**
     * This must run only while the fragment is attached, because requireActivity throws otherwise.
     */
    override fun invoke(): ViewModelStoreOwner {
        // The hosting activity serves as both the store owner and the saved-state owner.
        return fragment.requireActivity()
    }
}
