package app.di.koin

import org.koin.core.scope.Scope

/**
 * Scope owner interface.
 */
interface ScopeOwner : KoinOwner {

    /**
     * Implementers supply this scope, while koin comes from KoinOwner's default.
     */
    val scope: Scope
}
