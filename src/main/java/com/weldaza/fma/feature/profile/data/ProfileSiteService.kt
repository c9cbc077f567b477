/*
 * Declares the Retrofit calls for a site's profile configuration and the kotlinx.serialization
 * shapes they decode into. SiteRepositoryImpl and GetAllowCreateSubscriberClientProfileSetting
 * turn these DTOs into domain values.
 */
package com.weldaza.fma.feature.profile.data

import kotlinx.serialization.Serializable
import retrofit2.http.GET
import retrofit2.http.Path

/** A site's client profile configuration: required fields, the "allow create" setting, referral types, the waiver. */
interface ProfileSiteService {
    @GET("sites/{siteId}/profile-settings")
    suspend fun getProfileSettings(@Path("siteId") siteId: Int): ProfileSettingsDto

    @GET("sites/{siteId}/referral-types")
    suspend fun getReferralTypes(@Path("siteId") siteId: Int): List<ReferralTypeDto>

    @GET("sites/{siteId}/liability-waiver")
    suspend fun getLiabilityWaiver(@Path("siteId") siteId: Int): LiabilityWaiverDto
}

/**
 * allowEdit defaults to true and the two unavailable texts default to null when absent.
 * allowCreate and requiredFields have no default, so a response without them fails to decode.
 */
@Serializable
data class ProfileSettingsDto(
    val allowCreate: Boolean,
    val allowEdit: Boolean = true,
    val unavailableTitle: String? = null,
    val unavailableMessage: String? = null,
    val requiredFields: RequiredFieldsDto,
)

/**
 * All fourteen flags are required: a missing key makes decoding throw instead of assuming false.
 */
@Serializable
data class RequiredFieldsDto(
    val address: Boolean, val state: Boolean, val city: Boolean, val postalCode: Boolean, val homePhone: Boolean,
    val firstName: Boolean, val middleName: Boolean, val lastName: Boolean, val birthDate: Boolean,
    val mobilePhone: Boolean, val workPhone: Boolean, val emergencyContact: Boolean, val gender: Boolean, val referredBy: Boolean,
)

@Serializable
data class ReferralTypeDto(val id: String, val name: String)

@Serializable
data class LiabilityWaiverDto(val waiverId: String, val title: String, val text: String)
