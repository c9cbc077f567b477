package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.BlockedReviewEntity

@Dao
abstract class BlockedReviewDao : BaseDao<BlockedReviewEntity>() {
    /**
     * The table name is kept in one constant so the query strings and the entity table stay in
     * step.
     */
    companion object {
        private const val tableName = "blocked_reviews"
    }

    /**
     * Blocks a review by adding it to the blocked reviews table.
     * @param id The ID of the review to block
     * @param siteId The ID of the site where the review is blocked
     * @param locationId The ID of the location where the review is blocked
     */
    suspend fun blockReview(
        id: Long,
        siteId: Long,
        locationId: String,
    ) {
        // Ids are stored as strings, so 42 becomes "42"; getBlockedReviewIds must be passed the
        // same decimal form of the site id or no row matches.
        val blockedReportEntity =
            BlockedReviewEntity(
                reviewId = "" + id,
                siteId = "" + siteId,
                locationId = locationId,
            )
        // The conflict strategy of insert lives in BaseDao, so blocking the same review twice
        // depends on that setting.
        insert(blockedReportEntity)
    }

    /**
     * Retrieves the IDs of all blocked reviews for a specific site and location.
     * @param siteId The ID of the site to filter by
     * @param locationId The ID of the location to filter by
     * @return A list of blocked review IDs
     */
    @Query("SELECT review_id FROM $tableName WHERE site_id = :siteId AND location_id = :locationId")
    abstract suspend fun getBlockedReviewIds(
        siteId: String,
        locationId: String,
    ): List<String>
}
