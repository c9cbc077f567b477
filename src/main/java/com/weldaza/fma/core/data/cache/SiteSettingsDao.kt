/*
 * Room DAO that stores typed site settings in one generic table and converts rows to SiteSetting
 * subtypes. Each write method first maps the domain setting to a GenericCachedSiteSetting, and
 * each read maps rows back through the companion mappers. The value column is kept as text and
 * parsed according to the stored type.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update
import com.weldaza.fma.core.data.cache.entities.GenericCachedSiteSetting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Data access methods for site settings.
 */
@Dao
@TypeConverters(GenericCachedSiteSetting.SiteSettingType.TypeConverter::class)
abstract class SiteSettingsDao : BaseDao<SiteSetting>() {
    private val tableName = "site_settings"

    /**
     * Returns the inserted row id, or -1 when the IGNORE strategy skips a conflicting row.
     */
    override suspend fun insert(obj: SiteSetting) = insertSetting(obj.toEntity())

    @Transaction
    open suspend fun storeSettings(siteId: String, settings: List<SiteSetting>) {
        deleteSettings(siteId)
        settings.forEach {
            insert(it)
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no row matches the setting's key.
     */
    override suspend fun update(obj: SiteSetting): Int = updateSetting(obj.toEntity())

    override suspend fun upsert(obj: SiteSetting) {
        upsertSetting(obj.toEntity())
    }

    fun allSettingsFlow(siteId: String): Flow<List<SiteSetting>> {
        return observeSettings(siteId).map { it.toDomainList() }
    }

    suspend fun allSettings(siteId: String): List<SiteSetting> {
        return loadSettings(siteId).toDomainList()
    }

    @Query("SELECT * FROM site_settings WHERE site_id=:siteId")
    protected abstract fun observeSettings(siteId: String): Flow<List<GenericCachedSiteSetting>>

    @Query("SELECT * FROM site_settings WHERE site_id=:siteId")
    protected abstract suspend fun loadSettings(siteId: String): List<GenericCachedSiteSetting>

    @Query("DELETE FROM site_settings WHERE site_id=:siteId")
    abstract suspend fun deleteSettings(siteId: String)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    protected abstract suspend fun insertSetting(setting: GenericCachedSiteSetting): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    protected abstract suspend fun updateSetting(setting: GenericCachedSiteSetting): Int

    /**
     * Insert with IGNORE yields -1 when a row with the same key already exists; only then is the
     * row updated, so a new setting costs one statement and an existing one costs two.
     */
    protected suspend fun upsertSetting(setting: GenericCachedSiteSetting) {
        if (insertSetting(setting) == -1L) {
            updateSetting(setting)
        }
    }

    companion object {
        /**
         * Parses the stored string by type. toBoolean gives true only for "true" in any letter
         * case and false for anything else. toInt throws NumberFormatException on text such as
         * "abc".
         */
        fun GenericCachedSiteSetting.toDomain(): SiteSetting = when (type) {
            GenericCachedSiteSetting.SiteSettingType.STRING ->
                SiteSetting.StringSiteSetting(siteId, name, value)

            GenericCachedSiteSetting.SiteSettingType.BOOLEAN ->
                SiteSetting.BooleanSiteSetting(siteId, name, value.toBoolean())

            GenericCachedSiteSetting.SiteSettingType.INT ->
                SiteSetting.IntSiteSetting(siteId, name, value.toInt())
        }.also {
            // Category is not a constructor argument, so it is copied after construction.
            it.category = category
        }

        fun SiteSetting.toEntity(): GenericCachedSiteSetting = when (this) {
            is SiteSetting.BooleanSiteSetting -> GenericCachedSiteSetting(siteId, name, value)
            is SiteSetting.IntSiteSetting -> GenericCachedSiteSetting(siteId, name, value)
            is SiteSetting.StringSiteSetting -> GenericCachedSiteSetting(siteId, name, value)
        }.also {
            it.category = category
        }

        fun List<GenericCachedSiteSetting>.toDomainList(): List<SiteSetting> {
            return map { it.toDomain() }
        }
    }
}
