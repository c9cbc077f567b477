/*
 * Room DAO for cached subscriber client profiles. saveProfile maps the domain
 * SubscriberClientProfile to its entity with the imported toEntity mapper and passes it to the
 * inherited upsert. getProfile reads one back by user and site. deleteAll clears the table for
 * every user and site.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SubscriberClientProfile
import profilemappers.toEntity

@Dao
abstract class SubscriberUserProfileDao : BaseDao<SubscriberClientProfileEntity>() {
    private val tableName = "subscriber_user_profile"

    suspend fun saveProfile(entity: SubscriberClientProfile) {
        upsert(entity.toEntity())
    }

    /** Null when no profile is stored for this user and site. */
    @Query("SELECT * FROM subscriber_user_profile WHERE userId = :userId AND siteId = :siteId")
    abstract suspend fun getProfile(userId: String, siteId: String): SubscriberClientProfileEntity?

    @Query("DELETE FROM subscriber_user_profile")
    abstract suspend fun deleteAll()

    companion object
}
