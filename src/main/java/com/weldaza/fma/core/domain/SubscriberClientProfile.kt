package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import java.time.LocalDate

/**
 * Domain representation of the subscriber's client profile.
 */
data class SubscriberClientProfile(
    val identityUserId: IdentityUserId,
    val siteId: SiteId,
    val addressLine: String,
    val birthDate: LocalDate,
    val city: String,
    val countryCode: String,
    val email: String,
    val emailOptIn: Boolean,
    val emergencyContactInfoEmail: String,
    val emergencyContactInfoName: String,
    val emergencyContactInfoPhone: String,
    val emergencyContactInfoRelationship: String,
    val firstName: String,
    val gender: String,
    val homePhone: String,
    val isCompany: Boolean,
    val isMale: Boolean,
    val lastName: String,
    val liabilityRelease: Boolean,
    val middleName: String,
    val mobilePhone: String,
    val postalCode: String,
    val referredBy: String,
    val state: String,
    val workPhone: String,
)
