/*
 * Retrofit endpoint for the subscriber gateway.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.GetSubscriberInfoResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** The subscriber gateway: the signed-in user's standing at a site. */
interface SubscriberGatewayService {
    /**
     * siteId is sent as a string, and a non-2xx reply throws instead of returning.
     */
    @GET("subscriber/sites/{siteId}/info")
    suspend fun getSubscriberInfo(@Path("siteId") siteId: String): GetSubscriberInfoResponse
}
