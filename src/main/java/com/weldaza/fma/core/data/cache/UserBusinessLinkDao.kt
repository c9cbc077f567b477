/*
 * Room DAO for business links. Writes map a domain BusinessLink through BusinessLinkEntityMapper,
 * and reads return the raw UserBusinessLink row for a user id and numeric site id.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.UserBusinessLink
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink
import emptyScreenViewModel.BusinessLinkEntityMapper

@Dao
abstract class UserBusinessLinkDao : BaseDao<UserBusinessLink>() {
    companion object {
        private const val tableName = "user_business_link"
    }

    suspend fun saveBusinessLink(businessLink: BusinessLink) {
        insert(BusinessLinkEntityMapper.toEntity(businessLink))
    }

    /**
     * The user id is matched against the id column, and the call returns null when no row matches.
     */
    @Query("SELECT * FROM $tableName WHERE id = :userId AND site_id = :siteId")
    abstract suspend fun getBusinessLink(
        userId: String,
        siteId: Long,
    ): UserBusinessLink?
}
