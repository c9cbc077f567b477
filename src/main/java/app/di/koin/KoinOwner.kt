package app.di.koin

import org.koin.core.Koin
import platform.KoinRegistry

/**
 * Koin owner interface.
 */
interface KoinOwner {

    /**
     * This getter looks Koin up from the registry on every access, with no caching.
     */
    val koin: Koin get() = KoinRegistry.instance.defaultContext().get()
}
