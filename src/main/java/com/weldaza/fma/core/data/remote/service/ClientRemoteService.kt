/*
 * Retrofit endpoints for sign-in and per-site client records. The profile and check-in id calls
 * take an Authorization header value that the caller builds. They also take an optional userId,
 * which Retrofit drops from the query when it is null.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.CheckInIdDto
import com.weldaza.fma.core.data.remote.model.ClientProfileDto
import com.weldaza.fma.core.data.remote.model.MasterLocationDto
import com.weldaza.fma.core.data.remote.model.RequiredInfoDto
import com.weldaza.fma.core.data.remote.model.TokenDto
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Sign-in, the client record on a site of the signed-in member (or of [userId], one of their family), and a location's master location. */
interface ClientRemoteService {
    /**
     * The return type is the body itself, so a non-2xx reply throws HttpException instead of
     * returning.
     */
    @POST("auth/token")
    suspend fun signIn(): TokenDto

    @GET("clients/me/sites/{siteId}/profile")
    suspend fun getProfile(@Header("Authorization") auth: String, @Path("siteId") siteId: Long, @Query("userId") userId: String? = null): ClientProfileDto

    @GET("clients/me/sites/{siteId}/check-in-id")
    suspend fun getCheckInId(@Header("Authorization") auth: String, @Path("siteId") siteId: Long, @Query("userId") userId: String? = null): CheckInIdDto

    /**
     * Takes no userId, so it always reads the signed-in member.
     */
    @GET("clients/me/sites/{siteId}/required-info")
    suspend fun getRequiredInfo(@Header("Authorization") auth: String, @Path("siteId") siteId: Long): RequiredInfoDto

    /**
     * The only call here with no Authorization header. Its ids are Int, while the other calls take
     * a Long siteId.
     */
    @GET("wap/sites/{siteId}/locations/{locationId}/master-location")
    suspend fun getMasterLocation(@Path("siteId") siteId: Int, @Path("locationId") locationId: Int): MasterLocationDto
}
