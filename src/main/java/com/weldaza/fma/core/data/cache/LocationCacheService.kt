/*
 * The public methods build raw SQL or map domain rows, then hand off to the protected abstract
 * methods that Room implements for wap_locations.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import com.weldaza.fma.core.data.cache.entities.CachedWapLocation
import com.weldaza.fma.core.domain.WapLocationEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import mapping.toCachedWapLocation

/** The owner's location list; reads take ORDER BY terms ([query]) and a row limit. */
@Dao
abstract class LocationCacheService {
    /**
     * query goes after ORDER BY as written. With query city ASC and limit 20, the SQL is SELECT *
     * FROM wap_locations ORDER BY city ASC LIMIT 20.
     */
    private fun select(query: String, limit: Int) = RawQuerySql("SELECT * FROM wap_locations ORDER BY $query LIMIT $limit")

    fun observeLocations(query: String, limit: Int): Flow<List<CachedWapLocation>> = queryLocationsFlow(select(query, limit))

    suspend fun getLocations(query: String, limit: Int): List<CachedWapLocation> = queryLocations(select(query, limit))

    suspend fun insertLocations(locations: List<WapLocationEntity>) = insertRows(locations.map { it.toCachedWapLocation() })

    /** Suspends until the list holds a location. */
    suspend fun awaitLocations() {
        // countFlow emits the count after each table change. first returns at the first count
        // above zero, and returns at once if rows already exist.
        countFlow().first { it > 0 }
    }

    @RawQuery(observedEntities = [CachedWapLocation::class])
    protected abstract fun queryLocationsFlow(query: RawQuerySql): Flow<List<CachedWapLocation>>

    @RawQuery(observedEntities = [CachedWapLocation::class])
    protected abstract suspend fun queryLocations(query: RawQuerySql): List<CachedWapLocation>

    /**
     * REPLACE deletes a stored row that conflicts on its key and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertRows(rows: List<CachedWapLocation>)

    @Query("SELECT COUNT(*) FROM wap_locations")
    protected abstract fun countFlow(): Flow<Int>
}
