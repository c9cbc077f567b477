/*
 * Room DAO for cached staff, always filtered by site id. getStaffPage returns at most pageSize
 * rows with no ORDER BY, so which rows come back is not defined. getStaff returns null unless a
 * row matches both ids.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.StaffEntity

@Dao
abstract class StaffDao : BaseDao<StaffEntity>() {
    private val tableName = "staff"

    @Query("SELECT * FROM staff WHERE staff.site_id = :siteId LIMIT :pageSize")
    abstract suspend fun getStaffPage(siteId: String, pageSize: Int): List<StaffEntity>

    @Query("SELECT * FROM staff WHERE staff.id = :staffId AND staff.site_id = :siteId LIMIT 1")
    abstract suspend fun getStaff(staffId: Long, siteId: String): StaffEntity?

    companion object
}
