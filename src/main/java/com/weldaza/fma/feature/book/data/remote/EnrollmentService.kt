/*
 * Declares the Retrofit endpoints for enrollments, that is workshops: listing them, one
 * enrollment's sessions, a user's status and enrolling. EnrollRequest is the body sent when
 * enrolling. Null query values are left out, and programIds repeats once per id.
 */
package com.weldaza.fma.feature.book.data.remote

import com.mindbodyonline.domain.EnrollmentSchedule
import com.weldaza.fma.core.domain.EnrollmentStatus
import com.weldaza.fma.model.ClassSchedule
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's enrollments (workshops): their sessions, a user's enrollment and enrolling. */
interface EnrollmentService {
    /**
     * Both filters are optional, so null location and program ids list the whole site.
     */
    @GET("sites/{siteId}/enrollments")
    suspend fun getEnrollments(
        @Path("siteId") siteId: String,
        @Query("locationId") locationId: String?,
        @Query("programIds") programIds: List<Int>?,
    ): List<ClassSchedule>

    /**
     * Returns the sessions of one enrollment, identified by its class schedule id.
     */
    @GET("sites/{siteId}/enrollments/{classScheduleId}/schedule")
    suspend fun getSchedule(@Path("siteId") siteId: String, @Path("classScheduleId") classScheduleId: String): List<EnrollmentSchedule>

    /**
     * Unlike the list endpoints, userId is required here.
     */
    @GET("sites/{siteId}/enrollments/{classScheduleId}/status")
    suspend fun getStatus(
        @Path("siteId") siteId: String,
        @Path("classScheduleId") classScheduleId: String,
        @Query("userId") userId: String,
    ): EnrollmentStatus

    /**
     * The schedule id travels in the body, not in the path.
     */
    @POST("sites/{siteId}/users/{userId}/enrollments")
    suspend fun enroll(@Path("siteId") siteId: String, @Path("userId") userId: String, @Body request: EnrollRequest)
}

/**
 * Serialised by kotlinx.serialization as a single numeric classScheduleId field.
 */
@Serializable
data class EnrollRequest(val classScheduleId: Long)
