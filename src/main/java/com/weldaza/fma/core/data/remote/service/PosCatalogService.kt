/*
 * Point-of-sale catalog endpoint and its entry shape.
 */
package com.weldaza.fma.core.data.remote.service

import kotlinx.serialization.Serializable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The point-of-sale catalog: what a site sells in one category, or its auto-pay contracts. */
interface PosCatalogService {
    /**
     * A null categoryId is left out of the query; autoPay is always sent.
     */
    @GET("pos/sites/{siteId}/catalog")
    suspend fun getCatalog(
        @Path("siteId") siteId: Long,
        @Query("categoryId") categoryId: Long?,
        @Query("autoPay") autoPay: Boolean,
    ): List<CatalogEntryDto>
}

/**
 * isAutoPay defaults to false when absent, and price is a Double.
 */
@Serializable
data class CatalogEntryDto(val id: Long, val name: String, val price: Double, val isAutoPay: Boolean = false)
