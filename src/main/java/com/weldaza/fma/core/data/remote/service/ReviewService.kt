/*
 * Retrofit endpoints for reading, submitting and deleting a client's visit reviews, and for a
 * location's blocked review ids. All of them throw on a non-2xx reply.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.ReviewResponse
import com.weldaza.fma.core.data.remote.model.SubmitReviewBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** A client's reviews of visits at a site, and the reviews blocked at a location. */
interface ReviewService {
    /**
     * Paged by page and pageSize; returns a bare list.
     */
    @GET("reviews/users/{userId}/sites/{siteId}")
    suspend fun getReviews(
        @Path("userId") userId: String,
        @Path("siteId") siteId: Long,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): List<ReviewResponse>

    /**
     * The body names the visit, the reviewer and the review, and the stored review comes back.
     */
    @POST("reviews/sites/{siteId}/locations/{locationId}")
    suspend fun submitReview(
        @Path("siteId") siteId: Long,
        @Path("locationId") locationId: Int,
        @Body body: SubmitReviewBody,
    ): ReviewResponse

    /**
     * Keyed by user and site visit, not by review id.
     */
    @DELETE("reviews/users/{userId}/visits/{siteVisitId}")
    suspend fun deleteReview(@Path("userId") userId: String, @Path("siteVisitId") siteVisitId: Long): ReviewResponse

    /**
     * Returns a plain list of Long ids.
     */
    @GET("reviews/sites/{siteId}/locations/{locationId}/blocked")
    suspend fun getBlockedReviewIds(@Path("siteId") siteId: Long, @Path("locationId") locationId: Int): List<Long>
}
