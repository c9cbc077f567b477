/*
 * Retrofit endpoints for the family list and the per-site business links, with JSON bodies read by
 * kotlinx.serialization.
 */
package com.weldaza.fma.feature.familyaccounts.data

import kotlinx.serialization.Serializable
import retrofit2.http.GET
import retrofit2.http.Path

/** The signed-in identity's family (the identity itself and its related users) and their client records per site. */
interface FamilyAccountService {
    @GET("family/users")
    suspend fun getFamilyUsers(): List<FamilyUserDto>

    /**
     * The site id is sent as a path string, while the response returns it as a Long.
     */
    @GET("sites/{siteId}/users/{identityUserId}/business-link")
    suspend fun getBusinessLink(@Path("siteId") siteId: String, @Path("identityUserId") identityUserId: String): BusinessLinkDto
}

/**
 * self marks the signed-in identity; FamilyUsersStore refuses to select restricted members.
 */
@Serializable
data class FamilyUserDto(
    val identityUserId: String,
    val firstName: String,
    val lastName: String,
    val self: Boolean,
    val restricted: Boolean,
)

@Serializable
data class BusinessLinkDto(val identityUserId: String, val clientId: String, val siteId: Long)
