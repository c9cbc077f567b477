package com.weldaza.fma.core.data.cache

/**
 * Sealed class representing the result of a cache operation.
 *
 * This allows us to distinguish between:
 * - Cache hit with data
 * - Cache unavailable
 * - Cache loading
 */
sealed class CacheResult<out T> {
    data class Available<T>(
        val value: T,
    ) : CacheResult<T>()

    /**
     * Singletons, so callers compare them by identity or with when.
     */
    object Unavailable : CacheResult<Nothing>()

    object Loading : CacheResult<Nothing>()
}
