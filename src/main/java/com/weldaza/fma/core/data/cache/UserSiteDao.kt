/*
 * Room DAO caching the user's sites. Program models are mapped to UserSite rows and inserted as a
 * batch, all rows can be observed as a Flow, and the table can be cleared.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.UserSite
import com.weldaza.fma.core.domain.Program
import emptyScreenViewModel.UserSiteEntityMapper
import kotlinx.coroutines.flow.Flow

@Dao
abstract class UserSiteDao : BaseDao<UserSite>() {
    companion object {
        private const val tableName = "user_site"
    }

    suspend fun insertUserSites(userSites: List<Program>) {
        insertAll(userSites.map { UserSiteEntityMapper.toUserSiteEntity(it) })
    }

    /**
     * The query has no WHERE or ORDER BY clause, so every cached site is emitted in no guaranteed
     * order.
     */
    @Query("SELECT * FROM $tableName")
    abstract fun getAllUserSites(): Flow<List<UserSite?>?>?

    @Query("DELETE FROM $tableName")
    abstract suspend fun deleteAllUserSites()
}
