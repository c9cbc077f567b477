/*
 * Declares the Retrofit endpoints for the class schedule, a single class, its payment status, and
 * booking, waitlisting, cancelling and checking in. Null query values are left out of the request,
 * and a list query such as programIds is sent as one repeated parameter per value.
 */
package com.weldaza.fma.feature.book.data.remote

import com.weldaza.fma.feature.book.data.remote.model.BookClassRequest
import com.weldaza.fma.feature.book.data.remote.model.ClassDto
import com.weldaza.fma.feature.book.data.remote.model.ClassPaymentStatusDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's class schedule and class bookings. */
interface ClassService {
    /**
     * Returns a Response, so the caller sees HTTP status and errors without an exception. The
     * other methods return bodies and throw on non-success statuses.
     */
    @GET("sites/{siteId}/classes")
    suspend fun getClasses(
        @Path("siteId") siteId: String,
        @Query("locationId") locationId: String?,
        @Query("userId") userId: String?,
        @Query("limit") limit: Int,
        @Query("programIds") programIds: List<Int>?,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
        @Query("includeRelatedPrograms") includeRelatedPrograms: Boolean,
    ): Response<List<ClassDto>>

    /**
     * The location id is required here, while the user id is optional.
     */
    @GET("classes/{classId}")
    suspend fun getClass(@Path("classId") classId: Long, @Query("locationId") locationId: Long, @Query("userId") userId: String?): ClassDto

    /**
     * Unlike getClass, no location id is sent.
     */
    @GET("classes/{classId}/payment-status")
    suspend fun getPaymentStatus(@Path("classId") classId: Long, @Query("userId") userId: String?): ClassPaymentStatusDto

    /**
     * Booking and waitlisting take the same request body and differ only in their path.
     */
    @POST("sites/{siteId}/users/{userId}/classes")
    suspend fun bookClass(@Path("siteId") siteId: String, @Path("userId") userId: String, @Body request: BookClassRequest)

    @POST("sites/{siteId}/users/{userId}/waitlist")
    suspend fun bookWaitlistClass(@Path("siteId") siteId: String, @Path("userId") userId: String, @Body request: BookClassRequest)

    /**
     * The visit id is sent as text here, while check-in takes a Long.
     */
    @DELETE("sites/{siteId}/users/{userId}/visits/{visitId}")
    suspend fun cancelBookedClass(@Path("siteId") siteId: String, @Path("userId") userId: String, @Path("visitId") visitId: String)

    /**
     * The waitlist entry is deleted through the same visitId path slot as a booked visit.
     */
    @DELETE("sites/{siteId}/users/{userId}/waitlist/{visitId}")
    suspend fun cancelWaitlistClass(@Path("siteId") siteId: String, @Path("userId") userId: String, @Path("visitId") visitId: String)

    /**
     * Returns no body. Success is signalled by not throwing.
     */
    @POST("sites/{siteId}/users/{userId}/visits/{visitId}/check-in")
    suspend fun checkIn(@Path("siteId") siteId: String, @Path("userId") userId: String, @Path("visitId") visitId: Long)
}
