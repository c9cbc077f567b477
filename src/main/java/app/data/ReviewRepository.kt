package app.data

import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.core.domain.ReviewResult

/**
 * Defines the interface for review operations.
 */
interface ReviewRepository {
    /**
     * Fetch the list of appointment reviews based on the siteId and locationId.
     * @param siteId represents site Id.
     * @param locationId is location id.
     */
    suspend fun getReviewIds(siteId: Long, locationId: Int): List<Long>

    /**
     * Publish the appointment review for the given data.
     */
    suspend fun submitReview(
        siteId: Long,
        locationId: Int,
        ownerId: Int,
        userId: String,
        firstName: String,
        lastName: String,
        email: String,
        review: ClassDetailsEntity
    ): ReviewResult

    /** A page (from 0) of the client's own reviews at a site, newest first. */
    suspend fun getReviews(userId: String, siteId: Long, page: Int, pageSize: Int): List<ClassDetailsEntity>

    /** Deletes the client's review of a visit. */
    suspend fun deleteReview(userId: String, siteVisitId: Long)
}
