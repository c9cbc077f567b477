/*
 * Room DAO over the country table. Domain countries are mapped to cache entities and stored
 * through the base insertAll. Reads build a raw SELECT whose ORDER BY text comes from the orderBy
 * pairs, and return the rows once or as an observed Flow.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import app.mapping2.toCacheEntity
import com.weldaza.fma.core.data.cache.entities.CountryEntity
import com.weldaza.fma.core.domain.Country2
import kotlinx.coroutines.flow.Flow

@Dao
abstract class CountryDao : BaseDao<CountryEntity>() {

    companion object {
        private const val tableName = "country"
    }

    /**
     * Returns a flow of countries from a queried cache sorted
     * on [orderBy] params.
     */
    fun getCountriesFlow(orderBy: List<Pair<String, Boolean>>): Flow<List<CountryEntity>?> =
        RawQuerySql("SELECT * FROM $tableName ${orderBy.toOrderByClause()}").let {
            // queryCountriesFlow lists CountryEntity as an observed entity, so Room re-emits the
            // list whenever that table changes. The wrapper only widens the result to a nullable
            // list.
            queryCountriesFlow(it)
        }

    /**
     * Returns a list of countries from a queried cache sorted
     * on [orderBy] params.
     */
    suspend fun getCountries(orderBy: List<Pair<String, Boolean>>): List<CountryEntity>? =
        RawQuerySql("SELECT * FROM $tableName ${orderBy.toOrderByClause()}").let {
            queryCountries(it)
        }

    suspend fun insertCountries(countries: List<Country2>) {
        insertAll(countries.map {
            it.toCacheEntity()
        })
    }

    @RawQuery(observedEntities = [CountryEntity::class])
    protected abstract fun queryCountriesFlow(query: RawQuerySql): Flow<List<CountryEntity>>

    @RawQuery(observedEntities = [CountryEntity::class])
    protected abstract suspend fun queryCountries(query: RawQuerySql): List<CountryEntity>

    /**
     * Returns how many rows Room deleted, which is zero when the table was already empty.
     */
    @Query("DELETE FROM $tableName")
    abstract suspend fun deleteAllCountries(): Int
}
