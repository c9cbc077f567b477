/*
 * A fun interface, so a lambda that returns a dispatcher can serve as the provider.
 */
package com.weldaza.fma.core.functional

import kotlinx.coroutines.CoroutineDispatcher

/** Gives the dispatcher background work runs on, so it can be chosen where the app is wired. */
fun interface DispatcherProvider {
    fun getDispatcher(): CoroutineDispatcher
}
