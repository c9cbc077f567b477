// Stand-in for an outside library not served here: the connect API's client profile model.
package com.mindbodyonline.connect.api.model

import kotlinx.serialization.Serializable

@Serializable
data class UserProfile(
    val address: String? = null,
    val addressLine2: String? = null,
    val birthDate: String? = null,
    val city: String? = null,
    val country: String? = null,
    val email: String? = null,
    val emailOptIn: Boolean? = null,
    val smsOptIn: Boolean? = null,
    val pushOptIn: Boolean? = null,
    val marketingOptIn: Boolean? = null,
    val firstName: String? = null,
    val middleName: String? = null,
    val lastName: String? = null,
    val gender: String? = null,
    val isCompany: Boolean? = null,
    val homePhone: String? = null,
    val mobilePhone: String? = null,
    val workPhone: String? = null,
    val postalCode: String? = null,
    val state: String? = null,
    val referredBy: String? = null,
    val liabilityRelease: Boolean? = null,
    val emergencyContactName: String? = null,
    val emergencyContactPhone: String? = null,
    val emergencyContactEmail: String? = null,
    val emergencyContactRelationship: String? = null,
)
