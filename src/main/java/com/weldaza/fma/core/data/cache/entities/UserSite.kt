/*
 * Lists the sites where the user has a client record, one row per id. The site and client ids are
 * Int here, while the key is Long.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A site the signed-in user has a client record at. */
@Entity(tableName = "user_site")
data class UserSite(
    @PrimaryKey @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "connect_user_id") val connectUserId: String?,
    @ColumnInfo(name = "site_id") val siteId: Int,
    @ColumnInfo(name = "site_name") val siteName: String?,
    @ColumnInfo(name = "site_client_id") val siteClientId: Int,
) {
    /**
     * Defaults to the object's creation time, and Room restores the stored value on read.
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = System.currentTimeMillis()
}
