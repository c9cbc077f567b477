/*
 * Maps a client at a site to one assignable id. The site and client pair is the key, so each
 * client has one row per site.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "client_assignable_id", primaryKeys = ["site_id", "client_id"])
data class ClientAssignableIdEntity(
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "assignable_id") val assignableId: String,
)
