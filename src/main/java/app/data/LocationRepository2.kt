/*
 * Gives access to gym locations, owner defaults and global settings in two styles. Suspend
 * functions return a single value, while the non-suspend functions return Flows of the same entity
 * types. Every lookup except getOwnerDefaults takes a DataSource that defaults to null. The
 * suspend single-location lookup and getOwnerDefaults may return null, whereas global settings and
 * the Flow variants carry non-null values.
 */
package app.data

import app.params.GymQuery
import com.weldaza.fma.core.domain.CheckUserEntity
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.WapLocationInfoEntity
import kotlinx.coroutines.flow.Flow

interface LocationRepository2 {
    suspend fun getOwnerDefaults(ownerId: Int): CheckUserEntity?
    suspend fun getLocationSuspend(
        gymId: Int,
        source: DataSource? = null,
    ): WapLocationInfoEntity?

    suspend fun getGlobalSettingsSuspend(
        ownerId: Int,
        source: DataSource? = null,
    ): WapGlobalSettingsEntity

    suspend fun getLocationListSuspend(
        params: GymQuery,
        source: DataSource? = null,
    ): List<WapLocationEntity>

    fun getLocationList(
        params: GymQuery,
        source: DataSource? = null,
    ): Flow<List<WapLocationEntity>>

    fun getLocation(
        gymId: Int,
        source: DataSource? = null,
    ): Flow<WapLocationInfoEntity>

    fun getGlobalSettings(
        ownerId: Int,
        source: DataSource? = null,
    ): Flow<WapGlobalSettingsEntity>
}
