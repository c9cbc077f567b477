/*
 * Supplies the class detail view model lazily: each invocation hands the stored qualifier, owner
 * supplier and parameters to the shared resolveFor helper, which looks the model up through Koin
 * in the store of whatever owner the supplier returns at call time.
 */
package com.weldaza.fma.feature.book

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ClassDetailViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Resolves the class detail view model through Koin for the given owner.
        return callbacks.resolveFor(
            qualifier,
            ClassDetailViewModel::class,
            owner,
            parameters
        )
    }
}
