/*
 * Retrofit endpoints for a client's visits and related lookups: paged visit lists, the visit
 * count, cancelling and deleting, an owner's profile and spot reservations. Here, site ids go in
 * the path as strings. Every call throws on a non-2xx reply.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.OwnerProfileResponse
import com.weldaza.fma.core.data.remote.model.SpotReservationResponse
import com.weldaza.fma.core.data.remote.model.UserVisitsResponse
import com.weldaza.fma.core.data.remote.model.VisitCancelResponse
import com.weldaza.fma.core.data.remote.model.VisitCountResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** A client's visits at a site: pages of past or upcoming visits, their count, cancelling. */
interface VisitService {
    /**
     * All four query parameters are always sent; page and pageSize choose the slice.
     */
    @GET("visits/users/{userId}/sites/{siteId}")
    suspend fun getUserVisits(
        @Path("userId") userId: String,
        @Path("siteId") siteId: String,
        @Query("upcoming") upcoming: Boolean,
        @Query("includeFinalized") includeFinalized: Boolean,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): UserVisitsResponse

    @GET("visits/users/{userId}/sites/{siteId}/count")
    suspend fun getUserVisitCount(@Path("userId") userId: String, @Path("siteId") siteId: String): VisitCountResponse

    /**
     * A POST keyed by user, site and visit. It returns the status string and the lateCancel flag.
     */
    @POST("visits/users/{userId}/sites/{siteId}/{visitId}/cancel")
    suspend fun cancelVisit(
        @Path("userId") userId: String,
        @Path("siteId") siteId: String,
        @Path("visitId") visitId: Long,
    ): VisitCancelResponse

    /**
     * Unlike cancelVisit, it takes no userId.
     */
    @DELETE("visits/sites/{siteId}/{visitId}")
    suspend fun deleteVisit(@Path("siteId") siteId: String, @Path("visitId") visitId: Long): VisitCancelResponse

    @GET("owners/{ownerId}/profile")
    suspend fun getOwnerProfile(@Path("ownerId") ownerId: Int): OwnerProfileResponse

    /**
     * classInstanceIds is one query string that the caller builds from the ids, and it is sent as
     * given.
     */
    @GET("pickaspot/clients/{clientId}/reservations")
    suspend fun getSpotReservations(
        @Path("clientId") clientId: String,
        @Query("classInstanceIds") classInstanceIds: String,
    ): List<SpotReservationResponse>
}
