/*
 * Supplies LiabilityWaiverSignatureViewModel as a no-argument factory function built on Koin's
 * view-model resolution. The owner function is called on every invocation, and the instance goes
 * into that owner's view model store.
 */
package com.weldaza.fma.feature.profile

import android.content.ComponentCallbacks

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LiabilityWaiverViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {

    /**
     * Each call resolves LiabilityWaiverSignatureViewModel through Koin, scoped by the given owner,
     * qualifier and optional parameters.
     */
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): ViewModel {
        // Called once per invocation so that the store and the creation extras below come from the
        // same owner.
        val storeOwner = owner()
        return resolveViewModel(
            LiabilityWaiverSignatureViewModel::class,
            storeOwner.viewModelStore,
            extras = (storeOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty,
            qualifier = qualifier,
            scope = callbacks.getKoinScope(),
            parameters = parameters
        )
    }
}
