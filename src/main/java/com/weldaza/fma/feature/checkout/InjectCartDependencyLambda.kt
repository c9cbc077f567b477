package com.weldaza.fma.feature.checkout

import app.di.koin.KoinOwner
import app.di.koin.ScopeOwner
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the cart dependency ([CheckoutCartActions]) from the owner's own scope when it has one, else from the root scope.
 */
class InjectCartDependencyLambda(
    private val thisInject: KoinOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> CheckoutCartActions {
    /**
     * Owners with their own scope resolve from it, so a scoped binding takes effect for them.
     * Every other owner falls back to the root scope.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): CheckoutCartActions =
        (if (thisInject is ScopeOwner) thisInject.scope else thisInject.koin.scopeRegistry.rootScope)
            .get(CheckoutCartActions::class, qualifier, parameters)
}
