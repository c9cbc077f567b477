/*
 * Caches a link between an identity and a client record at a site. cacheId is the only key, while
 * id and clientId may be null.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cached family-account link: the identity [id] is the client [clientId] at [siteId]. */
@Entity(tableName = "user_business_link")
data class UserBusinessLink(
    @PrimaryKey @ColumnInfo(name = "cache_id") val cacheId: String,
    @ColumnInfo(name = "id") val id: String?,
    @ColumnInfo(name = "client_id") val clientId: String?,
    @ColumnInfo(name = "site_id") val siteId: Long,
) {
    /**
     * Defaults to the object's creation time, and Room restores the stored value on read.
     */
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = System.currentTimeMillis()
}
