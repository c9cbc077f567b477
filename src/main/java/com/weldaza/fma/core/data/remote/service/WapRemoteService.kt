/*
 * Retrofit endpoints of the gyms API. Each returns the decoded body and throws on a non-2xx reply.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.CheckUser
import com.weldaza.fma.core.data.remote.model.GymInfo
import com.weldaza.fma.core.data.remote.model.GymWrapper
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The gyms API: one gym's info, an owner's gym list, and the app's check-in with its version. */
interface WapRemoteService {
    @GET("wap/gyms/{id}")
    suspend fun getGymInfo(@Path("id") id: Int): GymInfo

    /**
     * Returns wrappers, and an entry's gym may be null.
     */
    @GET("wap/owners/{organizationId}/gyms")
    suspend fun getGyms(@Path("organizationId") organizationId: Int): List<GymWrapper>

    /**
     * A null version drops that query parameter, while versionNumber is always sent.
     */
    @GET("wap/owners/{ownerId}/check-user")
    suspend fun checkUser(
        @Path("ownerId") ownerId: Int,
        @Query("version") version: String?,
        @Query("versionNumber") versionNumber: Long,
    ): CheckUser
}
