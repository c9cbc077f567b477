/*
 * Describes a cached entry, identified by a string key, that refreshes itself and reports an
 * Outcome.
 */
package app.data

import app.result.Outcome

interface CacheItem {
    fun getKey(): String
    suspend fun refresh(): Outcome
}
