/*
 * Declares the queries and writes for service_category, with writes coming from BuyCategory lists;
 * CacheServiceCategoryDao_Impl supplies the SQL behind them.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.domain.BuyCategory
import kotlinx.coroutines.flow.Flow
import mapping.CategoryEntityMapper

/** The buy categories of each site, in the gateway's order. */
@Dao
abstract class CacheServiceCategoryDao : BaseDao<ServiceCategoryEntity>() {
    /** A site's categories, or only [categoryId] when given; emits again when the table changes. */
    @Query("SELECT * FROM service_category WHERE site_id = :siteId AND (:categoryId IS NULL OR program_id = :categoryId) ORDER BY sort_order")
    abstract fun observeCategories(siteId: Long, categoryId: Long?): Flow<List<ServiceCategoryEntity>>

    suspend fun insertCategories(categories: List<BuyCategory>) {
        // Each category is mapped together with its list position (0, 1, 2 and so on), and the
        // whole list is upserted in one transaction. Rows of the site that are absent from the
        // list remain; removing them takes deleteCategories.
        upsertAll(categories.mapIndexed { index, category -> CategoryEntityMapper.toEntity(category, index) })
    }

    /**
     * Removes every category of one site, so observers of that site re-emit an empty list.
     */
    @Query("DELETE FROM service_category WHERE site_id = :siteId")
    abstract suspend fun deleteCategories(siteId: Long)
}
