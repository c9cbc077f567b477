/*
 * Stores CacheItem values: save one, observe items as a Flow, or load one with suspension, which
 * may yield null.
 */
package app.data

import kotlinx.coroutines.flow.Flow

interface ItemStore {
    fun observeItems(): Flow<CacheItem>
    fun saveItem(item: CacheItem)
    suspend fun loadItem(): CacheItem?
}
