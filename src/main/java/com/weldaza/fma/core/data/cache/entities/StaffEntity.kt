/*
 * Caches staff members per site. The staffId property maps to the id column, and the key pairs it
 * with site_id, so one staff id can appear at several sites. Every field except isHidden may be
 * null.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "staff", primaryKeys = ["id", "site_id"])
data class StaffEntity(
    @ColumnInfo(name = "id") val staffId: Long,
    @ColumnInfo(name = "site_id") val siteId: Long,
    @ColumnInfo(name = "user_id") val userId: String?,
    @ColumnInfo(name = "first_name") val firstName: String?,
    @ColumnInfo(name = "last_name") val lastName: String?,
    @ColumnInfo(name = "email") val email: String?,
    @ColumnInfo(name = "phone") val phone: String?,
    @ColumnInfo(name = "photo_url") val photoUrl: String?,
    @ColumnInfo(name = "bio") val bio: String?,
    @ColumnInfo(name = "subscriber_id") val subscriberId: String?,
    @ColumnInfo(name = "created_on") val createdOn: String?,
    @ColumnInfo(name = "is_hidden") val isHidden: Boolean,
)
