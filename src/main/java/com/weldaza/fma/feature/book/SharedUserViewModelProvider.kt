package com.weldaza.fma.feature.book

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import Ab.a_2
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import org.koin.androidx.viewmodel.ext.android.a

/**
 * The scope comes from owner. With ActivityStoreOwnerProvider, this view model is shared by all
 * fragments of that activity.
 */
class SharedUserViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: a_2?,
    private val owner: () -> qb.a_2,
    private val parameters: () -> Any?
) : () -> ViewModel {
    /**
     * The owner and parameters functions are passed on as they are, not evaluated here.
     */
    override fun invoke(): ViewModel {
        // Resolves the user view model through Koin for the given owner.
        return fragment.a(
            qualifier,
            UserViewModel::class,
            owner,
            parameters
        )
    }
}
