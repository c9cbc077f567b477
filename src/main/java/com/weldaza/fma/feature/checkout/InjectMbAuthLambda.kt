package com.weldaza.fma.feature.checkout

import app.di.koin.KoinOwner
import app.di.koin.ScopeOwner
import com.mindbodyonline.data.services.MbAuth
import qualifier.InjectionQualifier

/**
 * Resolves [MbAuth] from the owner's own scope when it has one, else from the root scope.
 */
class InjectMbAuthLambda(
    private val thisInject: KoinOwner,
    private val qualifier: InjectionQualifier?,
    private val parameters: (() -> Any?)?,
) : () -> MbAuth {
    /**
     * Owners with their own scope resolve from it, so a scoped binding takes effect for them.
     * Every other owner falls back to the root scope.
     */
    override fun invoke(): MbAuth =
        (if (thisInject is ScopeOwner) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope)
            .get(MbAuth::class, qualifier, parameters)
}
