/*
 * Room DAO for the global settings row. Domain settings are mapped through
 * WapGlobalSettingsEntityMapper and written with upsert, then read by owner id once or as a Flow.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import emptyScreenViewModel.WapGlobalSettingsEntityMapper
import kotlinx.coroutines.flow.Flow

@Dao
abstract class WapGlobalSettingsDao : BaseDao<GlobalSettingsEntity>() {
    companion object {
        private const val tableName = "wap_global_settings"
    }

    /**
     * This write calls the base upsert, whereas the other DAOs' save methods call insert.
     */
    suspend fun saveGlobalSettings(globalSettings: WapGlobalSettingsEntity) {
        upsert(WapGlobalSettingsEntityMapper.toEntity(globalSettings))
    }

    /**
     * ownerId is matched against the id column. The Flow variant re-emits when the table changes
     * and emits null while no row exists.
     */
    @Query("SELECT * FROM $tableName where id = :ownerId")
    abstract fun getGlobalSettingsFlow(ownerId: Int): Flow<GlobalSettingsEntity?>?

    @Query("SELECT * FROM $tableName where id = :ownerId")
    abstract suspend fun getGlobalSettings(ownerId: Int): GlobalSettingsEntity?
}
