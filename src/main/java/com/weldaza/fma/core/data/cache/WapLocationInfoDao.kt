/*
 * Room DAO that caches a location's info together with its promo groups and extra links, which are
 * stored in separate tables. storeWapInfo writes the domain WapLocationInfo by replacing the main
 * row, then deleting and reinserting the child rows for that location id, all in one transaction.
 * getWapLocationInfo and observeWapLocationInfo read the stored row back as a LocationInfoEntity,
 * either once or as a Flow.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.weldaza.fma.core.data.cache.entities.LocationInfoEntity
import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo as WapLocationInfoEntity
import com.weldaza.fma.core.domain.WapLocationInfoEntity as WapLocationInfo
import kotlinx.coroutines.flow.Flow
import dto.SocialLinkDto as LocationLinkDto
import dto.PromoGroupDto
import app.mapping2.toDto
import app.mapping2.toEntity

@Dao
abstract class WapLocationInfoDao : BaseDao<WapLocationInfoEntity>() {
    private val tableName = "wap_location_info"

    /**
     * The deletes remove promo groups and links that are no longer in the lists; without them,
     * stale child rows would remain. The transaction makes the whole sequence commit or roll back
     * together.
     */
    @Transaction
    open suspend fun storeWapInfo(info: WapLocationInfo) {
        // info.id keys every child row. Each promo group also receives its position in
        // info.promos, so the first group gets index 0.
        val locationId = info.id

        // Insert fields
        insertLocationInfo(info.toEntity())
        // Delete promo groups
        deletePromoGroups(locationId)
        // Insert promo groups
        insertPromoGroups(
            info.promos.mapIndexed { index, group ->
                group.toDto(locationId, index)
            }
        )
        // Delete links
        deleteLocationLinks(locationId)
        // Insert links
        insertLocationLinks(
            info.contactInfo.extraLinks.map { link ->
                link.toDto(locationId)
            }
        )
    }

    /**
     * REPLACE overwrites an existing row with the same key instead of failing, so storing the same
     * location again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLocationInfo(info: WapLocationInfoEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertPromoGroups(groups: List<PromoGroupDto>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertLocationLinks(groups: List<LocationLinkDto>)

    /**
     * Returns null when no row has this id. The Flow variant emits again whenever Room sees the
     * queried tables change.
     */
    @Transaction
    @Query("SELECT * FROM wap_location_info WHERE id = :gymId")
    abstract suspend fun getWapLocationInfo(
        gymId: Int
    ): LocationInfoEntity?

    @Transaction
    @Query("SELECT * FROM wap_location_info WHERE id = :gymId")
    abstract fun observeWapLocationInfo(
        gymId: Int
    ): Flow<LocationInfoEntity?>

    /**
     * Both delete methods return the number of rows removed, which is 0 for a location with no
     * stored children.
     */
    @Query("DELETE FROM wap_promo_groups where promo_group_gym_id = :gymId")
    abstract suspend fun deletePromoGroups(gymId: Int): Int

    /**
     * Links are removed by the gym id column, which each link row carries.
     */
    @Query("DELETE FROM wap_location_info_links where gym_id = :gymId")
    abstract suspend fun deleteLocationLinks(gymId: Int): Int

    companion object
}
