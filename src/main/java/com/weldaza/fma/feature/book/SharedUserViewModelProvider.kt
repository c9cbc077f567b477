/*
 * Supplies the user view model through Koin, resolved in the scope of the given fragment and kept
 * in the store of the owner supplied at call time; the resolveFor extension below does the look-up
 * for this provider and the class detail one.
 */
package com.weldaza.fma.feature.book

import android.content.ComponentCallbacks
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SharedUserViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Resolves the user view model through Koin for the given owner.
        return fragment.resolveFor(
            qualifier,
            UserViewModel::class,
            owner,
            parameters
        )
    }
}

/** Koin's view model look-up for [owner]'s store, in this component's scope. */
@OptIn(KoinInternalApi::class)
internal fun <T : ViewModel> ComponentCallbacks.resolveFor(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    owner: () -> ViewModelStoreOwner,
    parameters: ParametersDefinition?,
): T {
    // The owner supplier is called only once, so the store and the creation extras both come from
    // the same owner.
    val storeOwner = owner()
    // Owners that do not implement HasDefaultViewModelProviderFactory fall back to empty creation
    // extras; the Koin scope comes from the receiving component, not from the owner.
    return resolveViewModel(
        clazz,
        storeOwner.viewModelStore,
        extras = (storeOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty,
        qualifier = qualifier,
        scope = getKoinScope(),
        parameters = parameters,
    )
}
