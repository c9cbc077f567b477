package com.weldaza.fma.feature.book

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import Ab.a_2
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import org.koin.androidx.viewmodel.ext.android.a

/**
 * This works with any ComponentCallbacks, not only fragments. The owner function sets the scope.
 * The parameters function is passed along without being called here.
 */
class ClassDetailViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val owner: () -> qb.a_2,
    private val parameters: () -> Any?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Resolves the class detail view model through Koin for the given owner.
        return callbacks.a(
            qualifier,
            ClassDetailViewModel::class,
            owner,
            parameters
        )
    }
}
