/*
 * Retrofit endpoint for a site's sellable service categories.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.GetServiceCategoryResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** The point-of-sale gateway: what a site sells. */
interface PosGatewayService {
    /**
     * siteId is passed as a string, and a non-2xx reply throws.
     */
    @GET("pos/sites/{siteId}/service-categories")
    suspend fun getServiceCategories(@Path("siteId") siteId: String): GetServiceCategoryResponse
}
