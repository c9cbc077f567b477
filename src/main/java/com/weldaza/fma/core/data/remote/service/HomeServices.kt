/*
 * Retrofit endpoints for a location's home modules, video library and visit metrics. Each returns
 * the decoded body and throws on a non-2xx reply.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.HomeModulesResponse
import com.weldaza.fma.core.data.remote.model.VideoCategoriesResponse
import com.weldaza.fma.core.data.remote.model.VideoData
import metrics.MetricsEntity
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The home tab's modules for a location. */
interface RemoteHomeModuleService {
    /**
     * A null userId drops that query parameter; includeGuestVisits is always sent.
     */
    @GET("home/gyms/{gymId}/modules")
    suspend fun loadHomeModules(
        @Path("gymId") gymId: Long,
        @Query("userId") userId: String?,
        @Query("includeGuestVisits") includeGuestVisits: Boolean,
    ): HomeModulesResponse
}

/** The location's video library: pages of categories, the newest videos, one video. */
interface VideoService {
    /**
     * page and pageSize pick a slice of categories, and both are always sent.
     */
    @GET("videos/gyms/{gymId}/categories")
    suspend fun getCategories(@Path("gymId") gymId: Long, @Query("page") page: Int, @Query("pageSize") pageSize: Int): VideoCategoriesResponse

    /**
     * Returns a plain list with no paging.
     */
    @GET("videos/gyms/{gymId}/new")
    suspend fun getNewVideos(@Path("gymId") gymId: Long): List<VideoData>

    /**
     * A null userId is left out of the query.
     */
    @GET("videos/{videoId}")
    suspend fun getVideo(@Path("videoId") videoId: String, @Query("userId") userId: String?): VideoData
}

/** A visit's performance metrics record. */
interface MetricsService {
    /**
     * Takes a metric record id and decodes the reply as MetricsEntity.
     */
    @GET("metrics/{metricId}")
    suspend fun getMetrics(@Path("metricId") metricId: Long): MetricsEntity
}
