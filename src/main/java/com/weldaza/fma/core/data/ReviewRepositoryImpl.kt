package com.weldaza.fma.core.data

import app.data.ReviewRepository
import com.weldaza.fma.core.data.remote.model.ReviewResponse
import com.weldaza.fma.core.data.remote.model.SubmitReviewBody
import com.weldaza.fma.core.data.remote.service.ReviewService
import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.core.domain.ReviewResult

/** Reviews through the network. */
internal class ReviewRepositoryImpl(private val service: ReviewService) : ReviewRepository {

    override suspend fun getReviewIds(siteId: Long, locationId: Int): List<Long> =
        service.getBlockedReviewIds(siteId, locationId)

    override suspend fun submitReview(
        siteId: Long,
        locationId: Int,
        ownerId: Int,
        userId: String,
        firstName: String,
        lastName: String,
        email: String,
        review: ClassDetailsEntity,
    ): ReviewResult {
        val body = SubmitReviewBody(
            review.id, review.rating, review.text, review.className, review.date,
            ownerId, userId, firstName, lastName, email,
        )
        return ReviewResult(service.submitReview(siteId, locationId, body).toEntity())
    }

    override suspend fun getReviews(userId: String, siteId: Long, page: Int, pageSize: Int): List<ClassDetailsEntity> =
        service.getReviews(userId, siteId, page, pageSize).map { it.toEntity() }

    override suspend fun deleteReview(userId: String, siteVisitId: Long) {
        service.deleteReview(userId, siteVisitId)
    }

    private fun ReviewResponse.toEntity() =
        ClassDetailsEntity(id, reviewId, rating, text, className, date, siteId, locationId)
}
