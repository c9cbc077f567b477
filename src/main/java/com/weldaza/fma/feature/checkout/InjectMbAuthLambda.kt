package com.weldaza.fma.feature.checkout

import app.di.koin.KoinOwner
import app.di.koin.ScopeOwner
import com.mindbodyonline.data.services.MbAuth
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [MbAuth] from the owner's own scope when it has one, else from the root scope.
 */
class InjectMbAuthLambda(
    private val thisInject: KoinOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MbAuth {
    /**
     * Owners with their own scope resolve from it, so a scoped binding takes effect for them.
     * Every other owner falls back to the root scope.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): MbAuth =
        (if (thisInject is ScopeOwner) thisInject.scope else thisInject.koin.scopeRegistry.rootScope)
            .get(MbAuth::class, qualifier, parameters)
}
