/*
 * Retrofit endpoint for a site's schedule tabs.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.model.SubscriberTabsResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The schedule tabs that a site shows on the Book tab. */
interface SubscriberTabRemoteService {
    /**
     * includeInactive is always sent. No SubscriberTab field has a default, so a missing key fails
     * the whole decode.
     */
    @GET("subscriber/sites/{siteId}/tabs")
    suspend fun fetchTabs(@Path("siteId") siteId: Long, @Query("includeInactive") includeInactive: Boolean): SubscriberTabsResponse
}
