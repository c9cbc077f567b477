/*
 * Holds the kotlinx-serialization shapes of client-related answers from the backend. Most fields
 * have defaults, so keys missing from the JSON decode as empty strings, false or zero. Fields
 * without a default, such as identityUserId, clientId and birthDate, must be present or decoding
 * fails. birthDate stays raw text here and is not parsed into a date.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** The signed-in member's client record on a site. */
@Serializable
data class ClientProfileDto(
    val identityUserId: String,
    val siteId: Long,
    val clientId: String,
    val firstName: String = "",
    val middleName: String = "",
    val lastName: String = "",
    val email: String = "",
    val birthDate: String,
    val gender: String = "",
    val addressLine: String = "",
    val city: String = "",
    val state: String = "",
    val postalCode: String = "",
    val countryCode: String = "",
    val mobilePhone: String = "",
    val homePhone: String = "",
    val workPhone: String = "",
    val emailOptIn: Boolean = false,
    val liabilityRelease: Boolean = false,
    val referredBy: String = "",
    val emergencyContactInfoName: String = "",
    val emergencyContactInfoPhone: String = "",
    val emergencyContactInfoEmail: String = "",
    val emergencyContactInfoRelationship: String = "",
    val photoUrl: String? = null,
)

/**
 * checkInId is null when the answer omits it.
 */
@Serializable
data class CheckInIdDto(val checkInId: String? = null)

/** The profile fields the site requires that the member's record lacks. */
@Serializable
data class RequiredInfoDto(val clientId: String, val missingFields: List<String> = emptyList())

/**
 * A missing masterLocationId decodes as 0.
 */
@Serializable
data class MasterLocationDto(val masterLocationId: Int = 0)

/**
 * The field names match the snake_case JSON keys exactly. Only access_token is required, and
 * expires_in defaults to 0.
 */
@Serializable
data class TokenDto(
    val access_token: String,
    val refresh_token: String? = null,
    val token_type: String? = null,
    val expires_in: Int = 0,
)
