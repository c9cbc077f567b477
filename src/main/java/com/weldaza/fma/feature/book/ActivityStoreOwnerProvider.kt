package com.weldaza.fma.feature.book

import androidx.fragment.app.Fragment
import qb.a_2

class ActivityStoreOwnerProvider(
    private val fragment: Fragment
) : () -> a_2 {
    /**
     * This must run only while the fragment is attached, because requireActivity throws otherwise.
     */
    override fun invoke(): a_2 {
        // The hosting activity serves as both the store owner and the saved-state owner.
        return a_2.b(
            fragment.requireActivity(),
            fragment.requireActivity()
        )
    }
}
