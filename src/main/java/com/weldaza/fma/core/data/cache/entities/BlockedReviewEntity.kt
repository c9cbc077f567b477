/*
 * Marks one review as blocked at one site and location. The three ids together form the key, so
 * the same review id can be blocked at other locations.
 */
package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "blocked_reviews", primaryKeys = ["review_id", "site_id", "location_id"])
data class BlockedReviewEntity(
    @ColumnInfo(name = "review_id") val reviewId: String,
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "location_id") val locationId: String,
)
